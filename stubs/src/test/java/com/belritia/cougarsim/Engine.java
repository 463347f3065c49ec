// Stand-in for the native game engine: records each native callback the Java side makes into it, as
// "name(arg1,arg2,...)" (see ShadowBridge and ShadowCougarSimulator, which replace the native methods).
package com.belritia.cougarsim;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Engine {

    public static final List<String> received = Collections.synchronizedList(new ArrayList<>());

    public static void clear() {
        received.clear();
    }

    static void record(String name, Object... args) {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            call.append(i > 0 ? "," : "").append(args[i]);
        }
        received.add(call.append(')').toString());
    }
}
