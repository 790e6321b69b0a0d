/*
 * The game's launcher activity: sets up AdMobManager before the game can call it.
 */
package com.cocos.game;

import android.app.Activity;
import android.os.Bundle;

public class AppActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdMobManager.init(this);
    }
}
