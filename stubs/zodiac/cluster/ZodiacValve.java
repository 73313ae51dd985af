/*
 * Stand-in for the outside session-clustering client's valve, which is not available here: it
 * hands each request on to the next valve.
 */
package zodiac.cluster;

import java.io.IOException;

import javax.servlet.ServletException;

import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.valves.ValveBase;

public class ZodiacValve extends ValveBase {

	public ZodiacValve() {
		super(true);
	}

	@Override
	public void invoke(Request request, Response response) throws IOException, ServletException {
		getNext().invoke(request, response);
	}

}
