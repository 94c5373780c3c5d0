/*
 * Checks that a finished match is written to a file in the outbox and posted to the results
 * service. The file is deleted only once the service accepts the post, and the state then reports
 * saved. A service with a different secret refuses the post, so the file stays. Starting the
 * service again sends the kept file.
 */
package com.eu.habbo.habbohotel.games.snowstorm;

import static com.eu.habbo.habbohotel.games.snowstorm.TestUser.*;
import static org.junit.jupiter.api.Assertions.*;

import com.eu.habbo.Emulator;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

import results.ResultsService;

class ResultsTest {
    /**
     * The service checks signatures with this secret, and a post signed with any other secret is
     * refused.
     */
    static final String SECRET = "test-secret-0123456789-0123456789-abc";

    /** A private match that ends by forfeit, once journaled and handed to the results service; its file in the outbox. */
    static Path forfeit(TestUser[] match) {
        // The outbox file is named after the match id, which has to be read before the match ends.
        Path file = Paths.get("game-results-outbox", match[0].sync().get("id").getAsString() + ".json");
        // The guest leaving makes the host's match finish.
        match[1].send("{\"type\":\"leave\"}"); advance(100); match[0].state("finished");
        // An empty task on the WRITER thread returns only after the writer's earlier work, so the
        // file check that follows sees the result.
        on("WRITER", () -> null);
        return file;
    }

    @Test
    void finishedMatchesArePostedSignedThenDeletedAndSavedAndKeptWhileRefused() throws Exception {
        // Port 0 lets the operating system pick a free port, which is then reused for the later
        // restarts.
        HttpServer service = ResultsService.serve(0, SECRET); int port = service.getAddress().getPort();
        Emulator.getConfig().setProperty("gamecenter.secret", SECRET);
        Emulator.getConfig().setProperty("gamecenter.results.url", "http://localhost:" + port);
        TestUser[] match = privateMatch(81, 82);
        assertFalse(Files.exists(forfeit(match)));
        match[0].next("state", o -> o.get("saved").getAsBoolean());
        // Same port but a different secret, so the next match's post is refused.
        service.stop(0); service = ResultsService.serve(port, "another-secret-0123456789-0123456789");
        match = privateMatch(83, 84);
        Path kept = forfeit(match);
        assertTrue(Files.exists(kept)); assertFalse(match[0].sync().get("saved").getAsBoolean());
        service.stop(0); ResultsService.serve(port, SECRET);
        // Starting the service again sends the kept outbox file to the service that now has the
        // matching secret.
        NativeSnowStormService.start();
        match[0].next("state", o -> o.get("saved").getAsBoolean());
        assertFalse(Files.exists(kept));
    }
}
