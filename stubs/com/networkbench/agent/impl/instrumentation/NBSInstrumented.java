// Stand-in for the NetworkBench (Tingyun) APM SDK's NBSInstrumented: a marker on instrumented classes.
package com.networkbench.agent.impl.instrumentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface NBSInstrumented {
}
