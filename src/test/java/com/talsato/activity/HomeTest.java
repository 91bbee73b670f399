package com.talsato.activity;

import android.content.Intent;

import com.talsato.R;
import com.talsato.modules.patients.PatientList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import appserver.TestServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void activatingTheTrialOpensTheTiles() throws Exception {
        Home home = TestServer.signIn("asha@example.com", "9876543210", "Rao Clinic");
        home.findViewById(R.id.ll_patients).performClick();
        Intent next = TestServer.nextStarted();
        assertEquals(PatientList.class.getName(), next.getComponent().getClassName());
    }
}
