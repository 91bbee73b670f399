/*
 * Background task that pauses three seconds off the main thread, builds a list for the 50
 * positions starting at startIndex, and hands it to the supplied listener from onPostExecute on
 * the main thread.
 */
package com.talsato.httpconnection;

import android.os.AsyncTask;

import com.talsato.pojo.PatientPojo;
import com.talsato.view.ResponseListener;

import java.util.ArrayList;
import java.util.List;

public class FetchItemsTask extends AsyncTask<Void,Void,List<PatientPojo>>
{
      private int startIndex;
      private ResponseListener<List<PatientPojo>> responseListener;
    public FetchItemsTask(int startIndex,ResponseListener<List<PatientPojo>> responseListener)
    {
        this.startIndex=startIndex;
        this.responseListener=responseListener;
    }

    @Override
    protected List<PatientPojo> doInBackground(Void... voids)
    {

        try {
            Thread.sleep(3000);
        } catch (InterruptedException e)
        {
        }

        int endIndex=startIndex+50;

        List<PatientPojo> dummyItems=new ArrayList<>();

        // no items are generated; the returned list stays empty
        for(int i=startIndex;i<endIndex;i++)
        {
        }

        return dummyItems;
    }

    @Override
    protected void onPostExecute(List<PatientPojo> newItems)
    {
        // onPostExecute runs on the main thread, so the listener may update views directly.
        responseListener.onResponse(newItems);

    }
}
