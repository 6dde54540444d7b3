/*
 * Sends requests over HTTP for up to three accounts. sendRequest turns a request into JSON on the
 * caller's thread and queues it on a single worker thread. That thread posts it, parses the answer
 * and calls the delegate with either a response or a TL_error. The user id from setUserId and the
 * "server_url" setting are both read when the request is sent. The nested adapter factory in the
 * shared gson adds the "_" member on write and picks the class from it on read, for nested objects
 * and list elements as well as the top level.
 */
package org.telegram.tgnet;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.MessagesController;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends each request to the server as JSON: {"_": "<TLRPC class>", ...its fields}, with the
 * logged-in user's id in the X-User-Id header, to the address in the "server_url" setting. The
 * answer has the same form; "TL_error" reaches the delegate as the error. Delegates run off the
 * main thread.
 */
public class ConnectionsManager {

    public static final int RequestFlagFailOnServerErrors = 2;
    public static final int RequestFlagWithoutLogin = 8;

    public static final int FileTypePhoto = 0x01000000;

    /**
     * UserConfig also uses it to store the signed-in user, so saved users carry "_" just as
     * requests do.
     */
    public static final Gson gson = new GsonBuilder().registerTypeAdapterFactory(new TLObjectAdapterFactory()).create();

    /**
     * Three slots, for account indexes 0 to 2; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final ConnectionsManager[] Instance = new ConnectionsManager[3];
    /** One request at a time, so that the server gets them in the order they were sent. */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Tokens count up from 1 in each instance; incrementAndGet keeps them distinct when several
     * threads send at once.
     */
    private final AtomicInteger lastRequestToken = new AtomicInteger();
    /**
     * volatile because setUserId runs on a caller's thread while post reads the value on the
     * worker thread.
     */
    private volatile int userId;

    public static ConnectionsManager getInstance(int num) {
        synchronized (Instance) {
            if (Instance[num] == null) {
                Instance[num] = new ConnectionsManager();
            }
            return Instance[num];
        }
    }

    public int sendRequest(TLObject object, RequestDelegate onComplete) {
        return sendRequest(object, onComplete, 0);
    }

    public int sendRequest(TLObject object, RequestDelegate onComplete, int flags) {
        int token = lastRequestToken.incrementAndGet();
        // Serialized before queuing, so changes made to the request object after sendRequest
        // returns never reach the server.
        String body = gson.toJson(object, TLObject.class);
        executor.execute(() -> {
            TLObject response = null;
            TLRPC.TL_error error = null;
            try {
                // An empty body, as when the error stream is null, parses to null. Then both
                // response and error stay null, and the delegate gets two nulls.
                TLObject answer = gson.fromJson(post(body), TLObject.class);
                if (answer instanceof TLRPC.TL_error) {
                    error = (TLRPC.TL_error) answer;
                } else {
                    response = answer;
                }
            } catch (Exception e) {
                FileLog.e(e);
                error = new TLRPC.TL_error();
                error.code = -1;
                error.text = "";
            }
            if (onComplete != null) {
                // Runs on the worker thread, so a slow delegate holds up every later request of
                // this account. UI work has to be posted to the main thread, as SendMessagesHelper
                // does.
                onComplete.run(response, error);
            }
        });
        return token;
    }

    private String post(String body) throws IOException {
        // Read for every request, so a changed setting applies from the next send. Without the
        // setting, requests go to port 8080 on the device itself.
        String address = MessagesController.getGlobalMainSettings().getString("server_url", "http://127.0.0.1:8080");
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // 10 seconds to connect and 30 to read; a timeout arrives as the -1 error.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        // 0 until setUserId is called.
        connection.setRequestProperty("X-User-Id", String.valueOf(userId));
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        // For status 400 and above the body comes from the error stream. An error answer such as
        // {"_":"TL_error",...} is therefore still parsed and passed on as the error.
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return in == null ? "" : AndroidUtilities.readStream(in);
        } finally {
            connection.disconnect();
        }
    }

    /** Requests are not bound to a screen's guid here, so there is nothing to cancel. */
    public void cancelRequestsForGuid(int guid) {
    }

    public void setUserId(int id) {
        userId = id;
    }

    /** There is one server address, read at each request; nothing to refresh. */
    public void updateDcSettings() {
    }

    public int getCurrentTime() {
        // Unix time in seconds from the device clock, cast to int; UserObject.isVip compares
        // vip_until with it.
        return (int) (System.currentTimeMillis() / 1000);
    }

    /** Writes and reads TLRPC objects with the "_" member that names their class. */
    private static class TLObjectAdapterFactory implements TypeAdapterFactory {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            // Returning null makes Gson fall back to its other adapters for types that are not
            // TLObject.
            if (!TLObject.class.isAssignableFrom(type.getRawType())) {
                return null;
            }
            // getDelegateAdapter needs this factory so that it can skip it and return Gson's
            // field-by-field adapter. Asking for the plain adapter would come back here and
            // recurse.
            TypeAdapterFactory factory = this;
            TypeAdapter<JsonElement> elements = gson.getAdapter(JsonElement.class);
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    if (value == null) {
                        out.nullValue();
                        return;
                    }
                    // Uses the runtime class, so a TL_inputPeerUser held in an InputPeer field
                    // writes its own fields and its own name.
                    TypeAdapter<Object> delegate = (TypeAdapter<Object>) gson.getDelegateAdapter(factory, TypeToken.get(value.getClass()));
                    JsonObject object = delegate.toJsonTree(value).getAsJsonObject();
                    // Only the simple name is written. A class outside TLRPC, such as NewContacts,
                    // writes a name that read cannot resolve, so it is read back as the declared
                    // type.
                    object.addProperty("_", value.getClass().getSimpleName());
                    elements.write(out, object);
                }

                @Override
                public T read(JsonReader in) throws IOException {
                    JsonElement element = elements.read(in);
                    // A JSON null, string or number where an object is expected reads as null.
                    if (element == null || !element.isJsonObject()) {
                        return null;
                    }
                    Class<?> cls = type.getRawType();
                    JsonElement name = element.getAsJsonObject().get("_");
                    if (name != null) {
                        try {
                            // Looks the name up as a nested TLRPC class. An unknown name keeps the
                            // declared type, so {"_":"X"} read as TLObject gives a bare TLObject.
                            cls = Class.forName(TLRPC.class.getName() + "$" + name.getAsString());
                        } catch (ClassNotFoundException ignore) {
                        }
                    }
                    // The delegate maps the members onto the chosen class's fields and drops
                    // members that have no matching field.
                    return (T) gson.getDelegateAdapter(factory, TypeToken.get(cls)).fromJsonTree(element);
                }
            };
        }
    }
}
