/*
 * Exposes a stateless JAX-RS bean with a ping check and a lookup that returns an object store's ID
 * as plain text, running the FileNet fetches under the caller's ambient JAAS subject.
 */
package nl.lantaro.icn.sampleservice;

import com.filenet.api.core.Connection;
import com.filenet.api.core.Domain;
import com.filenet.api.core.Factory;
import com.filenet.api.core.ObjectStore;
import com.filenet.api.util.UserContext;

import javax.ejb.Stateless;
import javax.security.auth.Subject;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Stateless
@Path("/")
public class SampleService {
    private static final String CPEIIOPURL = "iiop://";
    private static final String OBJECTSTORENAME = "OBJECTSTORENAME";
    @GET
    @Path("/ping")
    public String ping(){
        return "pong!";
    }

    @GET
    @Path("/getObjectStoreID")
    @Produces(MediaType.TEXT_PLAIN)
    public Response getObjectStoreID() {
        Connection connection = Factory.Connection.getConnection(CPEIIOPURL);

        // Without an ambient subject the request gets 403 before any fetch is attempted.
        Subject s = UserContext.getAmbientSubject();
        if (s == null)
        {
            return Response.status(Response.Status.FORBIDDEN).entity("No SSO or existing session").build();
        }

        // The pushed subject supplies credentials for the fetches below; the finally block pops it
        // so the thread's context is restored even if a fetch throws.
        UserContext.get().pushSubject(s);
        try {
            // A null filter fetches without a property filter.
            Domain domain = Factory.EntireNetwork.fetchInstance(connection,null).get_LocalDomain();
            ObjectStore os = Factory.ObjectStore.fetchInstance(domain,OBJECTSTORENAME,null);

            return Response.ok(os.get_Id().toString()).build();
        } finally {
            UserContext.get().popSubject();
        }
    }
}
