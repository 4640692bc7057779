package com.limelight;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import backend.BackendStub;

/**
 * Runs the app under Robolectric with the stand-ins of stubs/ on loopback. The stand-ins are
 * loaded outside Robolectric's sandbox, so every test class talks to the same running servers.
 */
public class StubsTestRunner extends RobolectricTestRunner {

    public StubsTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        try {
            BackendStub.start("127.0.0.1", BackendStub.DEFAULT_PORT);
        } catch (Exception e) {
            throw new InitializationError(e);
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("backend")
                .doNotAcquirePackage("host")
                .build();
    }
}
