// Stand-in for the Cocos engine's activity (not rebuilt here: no renderer, no script engine).
// Its onCreate only opens the game's local storage, as the engine does when it starts.
package com.cocos.lib;

import android.app.Activity;
import android.os.Bundle;

public class CocosActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CocosLocalStorage.open(this);
    }
}
