// Stand-in for the Cocos2d-x engine's Lua bridge (the engine is not served): the script side's inbox of global function calls.
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
    /**
     * Every call the script side received, as {function, argument, calling thread}, oldest first.
     */
    public static final List<String[]> calls = new ArrayList<>();

    public static synchronized int callLuaGlobalFunctionWithString(String function, String value) {
        Log.i("Cocos2dxLuaJavaBridge", function + "(" + value + ")");
        calls.add(new String[]{function, value, Thread.currentThread().getName()});
        return 0;
    }
}
