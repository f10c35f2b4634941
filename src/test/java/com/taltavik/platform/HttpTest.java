/*
 * Tests PlatformService's HTTP helpers against a local server on a free port. The server echoes
 * the request method and body, answers paths under /moved with a 302 to the same path without that
 * prefix, and serves a generated 2 × 3 PNG for paths ending in .png. A port that was opened and
 * closed again makes the connection be refused.
 */
package com.taltavik.platform;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class HttpTest
{
    private HttpServer server;
    private String base;

    @Before
    public void start() throws Exception
    {
        Host.start();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler()
        {
            public void handle(HttpExchange exchange) throws IOException
            {
                String path = exchange.getRequestURI().getPath();
                byte[] body = (exchange.getRequestMethod() + " " + read(exchange.getRequestBody())).getBytes();
                if (path.startsWith("/moved"))
                {
                    // base is read when a request arrives, after start has set it, so /moved/text
                    // redirects to base + "/text".
                    exchange.getResponseHeaders().add("Location", base + path.substring("/moved".length()));
                    // A length of -1 means the reply has no body.
                    exchange.sendResponseHeaders(302, -1);
                }
                else
                {
                    if (path.endsWith(".png"))
                        body = image();
                    // The length is sent first, so the body has to be complete before this line.
                    exchange.sendResponseHeaders(200, body.length);
                    exchange.getResponseBody().write(body);
                }
                exchange.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop()
    {
        server.stop(0);
    }

    @Test
    public void getPostAndRedirectsReturnTheBody()
    {
        // A GET has an empty body, so the echo is the method followed by a space.
        assertEquals("GET ", PlatformService.httpRequest(base + "/text", null));
        assertEquals("POST score=10", PlatformService.httpRequest(base + "/text", "score=10"));
        assertEquals("GET ", PlatformService.httpRequest(base + "/moved/text", null));
    }

    @Test
    public void fetchImageDecodesThePngBehindARedirect()
    {
        // The redirect drops /moved, so the image is served from /logo.png.
        ImageHolder holder = PlatformService.fetchImage(base + "/moved/logo.png");
        assertEquals(2, holder.image.getWidth());
        assertEquals(3, holder.image.getHeight());
    }

    @Test
    public void refusedConnectionGivesNull() throws Exception
    {
        // Binding port 0 takes a free port, and closing the socket leaves nothing listening there.
        ServerSocket socket = new ServerSocket(0);
        String closed = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        socket.close();
        assertNull(PlatformService.httpRequest(closed, null));
        assertNull(PlatformService.fetchImage(closed + "logo.png"));
    }

    private static String read(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1;)
            out.write(b);
        return out.toString();
    }

    private static byte[] image() throws IOException
    {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(2, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        return png.toByteArray();
    }
}
