/*
 * Runs each test in Robolectric but leaves MyLib out of the sandbox's instrumenting class loader,
 * so it is loaded by the parent loader that all sandboxes share.
 */
package com.melvivan.oldjpop2;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with MyLib loaded by the test's own class loader: its native library binds to one
 * class loader, and each sandbox has its own.
 */
public class AppRunner extends RobolectricTestRunner {
    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starts from Robolectric's configuration for this method and adds only the one exclusion.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("com.melvivan.oldjpop2.system.MyLib")
                .build();
    }
}
