// Stand-in for the Cocos engine's Java-to-script bridge: there is no script engine here, so the
// script is logged (tag CocosJavascriptJavaBridge) and not run.
package com.cocos.lib;

import android.util.Log;

public class CocosJavascriptJavaBridge {
    public static void evalString(String script) {
        Log.d("CocosJavascriptJavaBridge", script);
    }
}
