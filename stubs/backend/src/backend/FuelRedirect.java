// Stand-in backend for tests and the start command: a Fuel request interceptor that sends every
// request to the local stand-in server, keeping its path and query and dropping scheme, host, port.
package backend;

import com.github.kittinunf.fuel.core.FuelManager;
import com.github.kittinunf.fuel.core.Request;
import kotlin.jvm.functions.Function1;

import java.net.MalformedURLException;
import java.net.URL;

final class FuelRedirect {
    /** The FuelManager the interceptor was added to; added again only if Fuel's instance changes. */
    private static FuelManager installedOn;

    private FuelRedirect() {}

    static synchronized void install(String base) {
        FuelManager manager = FuelManager.Companion.getInstance();
        if (manager == installedOn) return;
        Function1<Function1<? super Request, ? extends Request>, Function1<? super Request, ? extends Request>> interceptor =
            next -> request -> {
                request.setUrl(rewrite(base, request.getUrl()));
                return next.invoke(request);
            };
        manager.addRequestInterceptor(interceptor);
        installedOn = manager;
    }

    static URL rewrite(String base, URL url) {
        String file = url.getFile();
        try {
            return new URL(base + (file.isEmpty() ? "/" : file));
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("cannot redirect " + url, e);
        }
    }
}
