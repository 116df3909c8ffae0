/*
 * An empty Activity subclass that adds no behaviour of its own.
 */
package com.zalrarex.imessengeros10pro;

import android.app.Activity;

public class ActivityDefault extends Activity {
}
