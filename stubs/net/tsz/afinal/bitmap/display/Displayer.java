// Stand-in for afinal's bitmap Displayer (not served here): shows a loaded bitmap in its view,
// in place of FinalBitmap's plain display.
package net.tsz.afinal.bitmap.display;

import android.graphics.Bitmap;
import android.view.View;

public interface Displayer {

    void display(View view, Bitmap bitmap);
}
