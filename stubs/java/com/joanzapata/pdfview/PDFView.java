// Stand-in for the joanzapata PDF view (not served by any registry here): it renders no PDF;
// load() shows a line of text saying which document is not shown here.
package com.joanzapata.pdfview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class PDFView extends TextView {

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    public class Configurator {

        private final String assetName;

        Configurator(String assetName) {
            this.assetName = assetName;
        }

        public Configurator showMinimap(boolean showMinimap) {
            return this;
        }

        public Configurator swipeVertical(boolean swipeVertical) {
            return this;
        }

        public void load() {
            setText("PDF documents are not rendered in this build (" + assetName + ").");
        }
    }
}
