package nl.lantaro.icn.sampleservice;

import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

/**
 * Activates JAX-RS for the SampleService under /api.
 */
@ApplicationPath("/api")
public class SampleApplication extends Application {
}
