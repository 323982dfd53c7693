/*
 * Stand-in for the server that hosts the watch-face files (png, preview gif, bin, infos.xml): a small
 * HTTP file server on this machine that serves one folder (stubs/files), with Content-Length.
 * Run it with: java stubs/server/fileserver/FileServer.java stubs/files 8765
 * The catalogue's addresses point at it through R.string.indirizzo_file_server; tests start it themselves.
 */
package fileserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class FileServer {

    private final HttpServer server;

    private FileServer(HttpServer server) {
        this.server = server;
    }

    public static FileServer start(final File root, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final String rootPath = root.getCanonicalPath() + File.separator;
        server.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
            if (!file.getPath().startsWith(rootPath) || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.sendResponseHeaders(200, file.length());
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
        });
        server.start();
        return new FileServer(server);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        File root = new File(args.length > 0 ? args[0] : "stubs/files");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
        start(root, port);
        System.out.println("Serving " + root + " on http://localhost:" + port + "/");
    }
}
