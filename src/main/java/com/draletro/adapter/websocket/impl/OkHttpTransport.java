/*
 * Implements WebSocketTransport on OkHttp. setListener opens a new WebSocket for the fixed request
 * and sets the state to Connecting. The inner OkHttpListener moves the state to Connected on open
 * and to Disconnect on closing, close or failure, and passes each event on to the
 * TransportListener. Every callback first checks that its WebSocket is the current one, so events
 * from a socket replaced by a later setListener call are ignored. connect() closes the current
 * socket, and send writes only while the state is Connected.
 */
package com.draletro.adapter.websocket.impl;

import android.util.Log;

import com.draletro.adapter.websocket.base.WebSocketTransport;
import com.draletro.play.utils.HttpClientProvider;

import java.net.URI;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class OkHttpTransport implements WebSocketTransport {
    /**
     * Replaced on each setListener call; volatile because OkHttp callbacks compare against it from
     * their own threads.
     */
    private volatile WebSocket socket;
    /**
     * Disconnect at construction, Connecting after setListener, then Connected or Disconnect as
     * set by the listener callbacks.
     */
    private ConnectionState state;
    private final OkHttpClient client;

    /**
     * Set to true in the constructor and not changed anywhere in this class, so the Log calls
     * below always run.
     */
    private boolean debug;
    private final Request request;

    public class OkHttpListener extends WebSocketListener {
        private WebSocketTransport.TransportListener listener;

        public OkHttpListener(WebSocketTransport.TransportListener listener2) {
            this.listener = listener2;
        }

        /**
         * Reports onClose only on the first move to Disconnect; if onClosing or onFailure already
         * set Disconnect, this call changes nothing.
         */
        @Override
        public void onClosed(WebSocket webSocket, int i, String str) {
            if (isDebug(OkHttpTransport.this)) {
                Log.d("OkHttpSocket", "OkHttpSocket onClosed code : " + i + ", reason: " + str);
            }

            if (webSocket == getSocket(OkHttpTransport.this)) {
                OkHttpTransport.ConnectionState state = getState(OkHttpTransport.this);
                OkHttpTransport.ConnectionState connectionState = OkHttpTransport.ConnectionState.Disconnect;
                if (state != connectionState) {
                    setState(OkHttpTransport.this, connectionState);
                    if (this.listener != null) {
                        this.listener.onClose();
                    }
                }
            }
        }

        /**
         * OkHttp calls this when the peer starts the close handshake. It uses the same once-only
         * Disconnect guard as onClosed, so the listener hears onClose once per socket.
         */
        @Override
        public void onClosing(WebSocket webSocket, int i, String str) {
            if (isDebug(OkHttpTransport.this)) {
                Log.d("OkHttpSocket", "OkHttpSocket onClosing code : " + i + ", reason: " + str + ", ws:" + webSocket);
            }

            if (webSocket == getSocket(OkHttpTransport.this)) {
                OkHttpTransport.ConnectionState state = getState(OkHttpTransport.this);
                OkHttpTransport.ConnectionState connectionState = OkHttpTransport.ConnectionState.Disconnect;
                if (state != connectionState) {
                    setState(OkHttpTransport.this, connectionState);
                    if (this.listener != null) {
                        this.listener.onClose();
                    }
                }
            }
        }

        /**
         * With no HTTP response the text reads like Throwable: [t = msg], response is NULL;
         * otherwise the response code and message are appended. The listener gets onError while
         * the state is still the old one, and only then does the state become Disconnect.
         */
        @Override
        public void onFailure(WebSocket webSocket, Throwable th, Response response) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Throwable: [t = ").append(th.getMessage()).append("]");
            if (response != null) {
                stringBuilder.append(", response: [code = ").append(response.code()).append(", msg = ").append(response.message()).append("]");
            } else {
                stringBuilder.append(", response is NULL");
            }
            String str = stringBuilder.toString();
            if (isDebug(OkHttpTransport.this)) {
                Log.d("OkHttpSocket", "OkHttpSocket onFailure throwable : " + th.getMessage() + ", response: " + str);
            }

            if (webSocket == getSocket(OkHttpTransport.this)) {
                if (this.listener != null) {
                    this.listener.onError(str);
                }
                setState(OkHttpTransport.this, ConnectionState.Disconnect);
            }
        }

        /**
         * Messages from a stale socket, or arriving when no listener is set, are dropped.
         */
        @Override
        public void onMessage(WebSocket webSocket, String str) {
            if (webSocket == getSocket(OkHttpTransport.this) && this.listener != null) {
                this.listener.onText(str);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString byteString) {
            if (webSocket == getSocket(OkHttpTransport.this) && this.listener != null) {
                this.listener.onBinary(byteString.toByteArray());
            }
        }

        /**
         * Marks the state Connected before notifying the listener, so sends made from inside
         * onOpen go through.
         */
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            if (isDebug(OkHttpTransport.this)) {
                Log.w("OkHttpSocket", "OkHttpSocket onOpen, response:" + response.code());
            }

            if (webSocket == getSocket(OkHttpTransport.this)) {
                setState(OkHttpTransport.this, OkHttpTransport.ConnectionState.Connected);
                if (this.listener != null) {
                    this.listener.onOpen();
                }
            }
        }
    }

    public OkHttpTransport(URI uri) {
        this.state = ConnectionState.Disconnect;
        this.debug = true;
        String uri_url = uri.toString();
        HttpClientProvider instance = HttpClientProvider.getInstance();
        this.client = uri_url.startsWith("wss") ? instance.getSecureClient() : instance.getClient();
        this.request = new Request.Builder().get().url(uri_url).build();
    }

    /**
     * The static accessors below are used by the inner listener.
     */
    public static OkHttpTransport.ConnectionState setState(OkHttpTransport okHttpTransport, OkHttpTransport.ConnectionState connectionState) {
        okHttpTransport.state = connectionState;
        return connectionState;
    }

    public static boolean isDebug(OkHttpTransport okHttpTransport) {
        return okHttpTransport.debug;
    }

    private WebSocket getSocket() {
        return socket;
    }

    public static WebSocket getSocket(OkHttpTransport okHttpTransport) {
        return okHttpTransport.getSocket();
    }

    public static OkHttpTransport.ConnectionState getState(OkHttpTransport okHttpTransport) {
        return okHttpTransport.state;
    }

    /**
     * Closes the current socket with normal-closure code 1000; the listener callbacks change the
     * state later. setListener must have run first, since socket is null before that.
     */
    @Override
    public void connect() {
        if (this.debug) {
            Log.w("OkHttpSocket", "URI:" + this.request.url() + ", ws:" + this.socket + ", OkHttpSocket disconnect.");
        }
        this.socket.close(1000, "close..");
    }

    /**
     * Each call starts a new asynchronous OkHttp connection and replaces socket, so callbacks from
     * the previous socket are ignored from then on.
     */
    @Override
    public void setListener(WebSocketTransport.TransportListener transportListener) {
        this.socket = this.client.newWebSocket(this.request, new OkHttpTransport.OkHttpListener(transportListener));
        this.state = ConnectionState.Connecting;
        if (this.debug) {
            Log.w("OkHttpSocket", "OkHttpSocket connect.. ws:" + this.socket);
        }
    }

    /**
     * Bytes are dropped without notice unless the state is Connected, for example while Connecting
     * or after a close.
     */
    @Override
    public void send(byte[] bArr) {
        if (this.state == ConnectionState.Connected) {
            this.socket.send(ByteString.of(bArr));
        }
    }
}
