package com.melteza.samparknotification;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import backend.BackendServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melteza.samparknotication.R;
import com.melteza.samparknotification.prelogin.SignIn;
import com.sun.net.httpserver.HttpServer;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.Consumer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The backend stand-in on server_link's port, serving a copy of its shipped data that a test may edit. */
public class TestBackend extends ExternalResource {
    public Path dataFile;
    private HttpServer server;

    @Override
    protected void before() throws Throwable {
        dataFile = Files.createTempFile("backend-data", ".json");
        Files.copy(Paths.get("stubs/backend/backend-data.json"), dataFile, StandardCopyOption.REPLACE_EXISTING);
        int port = URI.create(RuntimeEnvironment.getApplication().getString(R.string.server_link)).getPort();
        server = BackendServer.start(port, dataFile);
    }

    @Override
    protected void after() {
        server.stop(0);
        dataFile.toFile().delete();
    }

    public void edit(Consumer<JsonObject> change) throws Exception {
        JsonObject data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        change.accept(data);
        Files.writeString(dataFile, data.toString());
    }

    /** The cells of the staff user's sheet n. */
    public static JsonArray cells(JsonObject data, int sheet) {
        return data.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("sheets")
                .get(sheet).getAsJsonObject().getAsJsonArray("cells");
    }

    /** Launches SignIn as the launcher would, with the foreground-service permission granted. */
    public static SignIn signIn(String email, String password) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.FOREGROUND_SERVICE);
        Intent intent = new Intent(app, SignIn.class).putExtra("UserName", email).putExtra("Password", password);
        return Robolectric.buildActivity(SignIn.class, intent).setup().get();
    }

    /** Moves the clock on, then lets each live looper, MyService's poll thread among them, run what fell due. */
    public static void idleMinutes(int minutes) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            try {
                shadowOf(looper).idle();
            } catch (IllegalStateException quit) {
                // A looper that has quit runs nothing more
            }
        }
    }
}
