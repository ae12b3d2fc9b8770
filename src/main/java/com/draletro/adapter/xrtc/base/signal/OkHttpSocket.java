/*
 * Wraps an OkHttp WebSocket as a SignalSocket. The constructor picks a secure or plain client from
 * the URI prefix and prebuilds a GET request, and connect() opens the socket in the background.
 * The anonymous WebSocketListener forwards OkHttp callbacks to the single registered
 * SignalListener. One state field moves to Connecting in connect(), to Connected in onOpen, and
 * back to Disconnect on close or failure. send() checks that field, and the socket field is
 * assigned only by connect(), so disconnect() needs connect() to have run first.
 */
package com.draletro.adapter.xrtc.base.signal;

import com.draletro.adapter.xrtc.base.util.XrtcLog;
import com.draletro.play.utils.HttpClientProvider;

import java.net.URI;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class OkHttpSocket implements SignalSocket
{
    /**
     * Assigned by connect(); null until then.
     */
    private WebSocket socket;
    private final Request request;
    private final OkHttpClient client;
    /**
     * Written by connect() and by the OkHttp callbacks, and read by send() and the close
     * callbacks.
     */
    private SocketState state = SocketState.Disconnect;
    private SignalSocket.SignalListener listener;

    private final WebSocketListener webSocketListener = new WebSocketListener()
    {
        @Override
        public void onClosed(WebSocket webSocket, int code, String reason)
        {
            XrtcLog.debug("OkHttpSocket", "OkHttpSocket onClosed code : " + code + ", reason: " + reason);
            // OkHttp can report onClosing and then onClosed for one close. The state check lets
            // only the first of them reach listener.onClosed, and a close after onFailure reports
            // nothing more.
            if (state != SocketState.Disconnect)
            {
                state = SocketState.Disconnect;
                if (listener != null)
                {
                    listener.onClosed();
                }
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason)
        {
            XrtcLog.debug("OkHttpSocket", "OkHttpSocket onClosing code : " + code + ", reason: " + reason);
            // This runs when the server starts the close handshake, so the listener hears of the
            // close without waiting for onClosed.
            if (state != SocketState.Disconnect)
            {
                state = SocketState.Disconnect;
                if (listener != null)
                {
                    listener.onClosed();
                }
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response)
        {
            // Joins the throwable message with the HTTP response when OkHttp supplies one, giving
            // for example "Throwable: [t = ...], response is NULL" when no handshake response
            // exists.
            StringBuilder stringBuilder = new StringBuilder();

            stringBuilder.append("Throwable: [t = ").append(t.getMessage()).append("]");

            if(response != null) {
                stringBuilder
                        .append(", response: [code = ").append(response.code()).
                        append(", msg = ").append(response.message()).append("]");
            } else {
                stringBuilder.append(", response is NULL");
            }

            String errorMsg = stringBuilder.toString();
            XrtcLog.debug("OkHttpSocket", "OkHttpSocket onFailure throwable : " + t.getMessage() + ", response: " + errorMsg);
            // Unlike the close callbacks, a failure is reported whatever the current state, and
            // state is reset only after the listener returns.
            if (listener != null)
            {
                listener.onFailure(errorMsg);
            }
            state = SocketState.Disconnect;
        }

        @Override
        public void onMessage(WebSocket webSocket, String text)
        {
            if (listener != null)
            {
                listener.onMessage(text);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes)
        {
            // Binary frames carry the same JSON as text frames, decoded as UTF-8.
            String text = bytes.utf8();
            if (listener != null)
            {
                listener.onMessage(text);
            }
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response)
        {
            XrtcLog.warn("OkHttpSocket", "OkHttpSocket onOpen, response:" + response.code());
            // From here on send() writes to the socket.
            state = SocketState.Connected;
            if (listener != null)
            {
                listener.onConnected();
            }
        }
    };

    public OkHttpSocket(URI uri)
    {
        String urlStr = uri.toString();
        HttpClientProvider httpClientProvider = HttpClientProvider.getInstance();

        if(urlStr.startsWith("wss")){
            client = httpClientProvider.getSecureClient();
        } else {
            client = httpClientProvider.getClient();
        }

        request = new Request.Builder().get().url(urlStr).build();
    }

    @Override
    public void connect()
    {
        XrtcLog.warn("OkHttpSocket", "OkHttpSocket connect.. ");
        // newWebSocket returns at once; the handshake runs in the background and its outcome
        // arrives through onOpen or onFailure.
        socket = client.newWebSocket(request, webSocketListener);
        state = SocketState.Connecting;
    }

    @Override
    public void disconnect()
    {
        XrtcLog.warn("OkHttpSocket", "OkHttpSocket disconnect.");
        // 1000 is the WebSocket normal-closure code. The close finishes later through onClosing
        // and onClosed, which reach a listener only if one is still set.
        socket.close(1000, "close..");
    }

    @Override
    public void setListener(SignalListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void send(String text)
    {
        // Text sent while Connecting or Disconnect is silently discarded, not buffered.
        if (state != SocketState.Connected)
        {
            return;
        }
        socket.send(text);
    }
}
