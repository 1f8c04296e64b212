// Stand-in for the Baidu Frontia SDK's FrontiaApplication (com.baidu.frontia): a plain Application; there is no
// Frontia runtime to set up.
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
