// Part of the app-server stand-in: the web pages the app opens in its browser page and web dialogs.
package appserver.endpoints;

import appserver.ApiServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Serves each file stubs/server/web/DIR/NAME.html as the page /webs/DIR/NAME.php (the paths that
 * ApiRequests' page addresses name, e.g. /webs/help/help.php), whatever its query.
 */
public class WebPageEndpoints implements ApiServer.Endpoints {

    static final File ROOT = new File("stubs/server/web");

    @Override
    public void register(ApiServer server) {
        File[] dirs = ROOT.listFiles(File::isDirectory);
        if (dirs == null) {
            return;
        }
        for (File dir : dirs) {
            File[] pages = dir.listFiles((d, n) -> n.endsWith(".html"));
            for (File page : pages == null ? new File[0] : pages) {
                String name = page.getName().substring(0, page.getName().length() - 5);
                server.open("/webs/" + dir.getName() + "/" + name + ".php", req -> {
                    try {
                        return new ApiServer.Page("text/html; charset=utf-8", Files.readAllBytes(page.toPath()));
                    } catch (IOException e) {
                        throw new ApiServer.ApiError(ApiServer.NOT_FOUND, "cannot read " + page);
                    }
                });
            }
        }
    }
}
