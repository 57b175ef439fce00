/*
 * TCP client that connects to a host:port address, reads protocol entities on a background thread
 * and writes raw bytes. connect() parses the address and opens the socket with the configured
 * timeout. When a listener exists, it also starts a FutureTask on a thread from
 * PriorityThreadFactory that loops, parsing ProtocolEntity objects from the input stream and
 * passing each to the listener. The connected flag is shared between the synchronized connect and
 * close methods and the receive loop. close cancels the task and shuts the socket, and the task's
 * done() calls close when the task ends without being cancelled. Read failures other than end of
 * stream reach the listener as a null entity.
 */
package cn.com.bellarex.http;

import android.text.TextUtils;

import cn.com.bellarex.DebugLog;
import cn.com.bellarex.protobuf.ProtocolInferface;
import cn.com.bellarex.util.FileUtils;
import cn.com.bellarex.util.PriorityThreadFactory;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class SocketClient {

    private final String TAG = "SocketClient";

    private final ReceiveListener listener;

    private final PriorityThreadFactory threadFactory;
    
    /**
     * Set by connect and close under the object lock, and also read by the receive loop to decide
     * whether to keep reading.
     */
    private boolean connected;

    private String address;

    /**
     * Connect timeout in milliseconds, defaulting to 30 seconds.
     */
    private int timeout = 30 * 1000;
    
    private Socket socket;

    private InputStream inputStream;

    private OutputStream outputStream;

    
    private FutureTask<?> receiveTask;

    public SocketClient(ReceiveListener listener) {
        this.listener = listener;
        threadFactory = new PriorityThreadFactory(TAG);
    }

    
    public void setAddress(String address) {
        this.address = address;
    }
    
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
    
    /**
     * Does nothing but return the current state when already connected or when no address is set,
     * so repeated calls do not open a second socket.
     */
    public synchronized boolean connect() {

        if(DebugLog.enabled) DebugLog.log(TAG, "connect.mIsConnected = " + connected + ", mAddress = " + address);

        if(!connected && !TextUtils.isEmpty(address)) {
            String host = null;
            int port = 0;
            // 形如 host:port 的地址， : 是固定分隔符
            int index = address.indexOf(':');
            if(index > 0) {
                host = address.substring(0, index).trim();
                port = Integer.parseInt(address.substring(index + 1).trim());
            } else if(index < 0) {
                // 如果仅仅返回IP地址
                host = address;
            }
            
            if(host != null) {
                try {
                    socket = new Socket();
                    //connect 的timeout为0时，表示一直尝试 不超时
                    socket.connect(new InetSocketAddress(host, port), timeout); 
                    // Failures in setting these options are only logged, and the connection is
                    // still used.
                    try {
                        socket.setSendBufferSize(64 * 1024);
                        socket.setReceiveBufferSize(64 * 1024);
                        socket.setTcpNoDelay(true);
                        // A linger time of 0 makes close reset the connection at once instead of
                        // waiting for unsent data to drain.
                        socket.setSoLinger(true, 0);
                    } catch (SocketException e) {
                        if(DebugLog.enabled) DebugLog.error(TAG, "connect.SocketException" + e.getMessage());
                    }
                    inputStream = socket.getInputStream();
                    outputStream = socket.getOutputStream();
                    connected = socket.isConnected();
                } catch (IOException e) {
                    if(DebugLog.enabled) DebugLog.error(TAG, "connect.IOException" + e);
                    connected = false;
                }
            }
            // 开启接收任务
            if(connected && listener != null) {
                receiveTask = new FutureTask<Void>(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        // The loop ends normally once close sets connected to false; otherwise it
                        // runs until a read throws.
                        while (connected) {
                            ProtocolInferface.ProtocolEntity entity = ProtocolInferface.parserProtocolEntity(inputStream);
                            // A null entity and a non-positive size are both raised as
                            // EOFException, so done() treats them as an ordinary end of stream and
                            // does not notify the listener.
                            if(entity == null) {
                                throw new EOFException("mSocketReceiveTask.mInputStream.read bytes is -1.");
                            }
                            if(entity.packageSize <= 0) {
                                throw new EOFException("mSocketReceiveTask.packageSize = " + entity.packageSize);
                            }
                            if(DebugLog.enabled) {
                                DebugLog.log(TAG, "mSocketReceiveTask.entity = " + entity);
                                DebugLog.log(TAG, "receive.bytes.length = " + FileUtils.formatSize(entity.packageSize));
                            }
                            
                            //这里是阻塞执行的
                            listener.onReceive(entity);
                        }
                        return null;
                    }
                    
                }) {
                    @Override
                    protected void done() {
                        // A cancelled task was stopped by close(), so close is only called here
                        // when the loop ended by itself or by an exception.
                        if(!isCancelled()) {
                            close();
                        }
                        // get() rethrows the task's outcome, with any exception from call()
                        // wrapped in ExecutionException.
                        try {
                            get();
                        } catch (InterruptedException e) {
                            if(DebugLog.enabled) DebugLog.log(TAG, "InterruptedException", e);
                        } catch (ExecutionException e) {
                            if(e.getCause() instanceof EOFException) {
                                if(DebugLog.enabled) DebugLog.log(TAG, "EOFException", e);
                            } else {
                                if(DebugLog.enabled) DebugLog.log(TAG, "Exception", e);
                                // A null entity is the listener's only signal of an abnormal read
                                // failure, so listeners must accept null.
                                listener.onReceive(null);
                            }
                        } catch (CancellationException e) {
                            if(DebugLog.enabled) DebugLog.log(TAG, "CancellationException", e);
                        }
                    }
                };
                // 开启 接收任务
                threadFactory.newThread(receiveTask).start();
            }
        }
        
        if(DebugLog.enabled) {
            DebugLog.log(TAG, "connect.isConnected = " + connected);
        }

        return connected;
    }

    /**
     * Returns true when the client is not connected afterwards, including when it was never
     * connected.
     */
    public synchronized boolean close() {
        if(connected) {
            // 关闭 接收任务
            if(receiveTask != null && !receiveTask.isCancelled()) {
                //true 狠心打断 false 只取消，不强制结束
                receiveTask.cancel(true);
            }
            // 关闭socket
            if(socket != null && !socket.isClosed()) {
                try {
                    if (!socket.isInputShutdown()) {
                        socket.shutdownInput();
                    }
                    if (!socket.isOutputShutdown()) {
                        socket.shutdownOutput();
                    }
                    socket.close();
                    // Becomes false once the socket reports closed, which also lets the receive
                    // loop stop.
                    connected = !socket.isClosed(); 
                    
                } catch (IOException e) {
                    if(DebugLog.enabled) DebugLog.error(TAG, "close.Exception : " + e.getMessage());
                    connected = false;
                }
                
            }
            if(DebugLog.enabled) DebugLog.log(TAG, "close.isClosed = " + !connected); 
            
        }
        return !connected;
    }

    /**
     * Writes nothing when bytes is null or before the first successful connect has set the stream.
     * Write errors propagate to the caller as IOException.
     */
    public void send(byte[] bytes) throws IOException {
       
        if(DebugLog.enabled) {
            DebugLog.log(TAG, "send.mIsConnected = " + connected + ", bytes.length = " + FileUtils.formatSize(bytes == null ? 0 : bytes.length) + ", mOutputStream = " + outputStream);
        }
        
        if(outputStream != null && bytes != null) {
            outputStream.write(bytes);
            outputStream.flush();
        }
    }

    

    /**
     * Called on the receive thread for each parsed entity, and with null after a non-EOF failure.
     * Reading pauses until each call returns.
     */
    public interface ReceiveListener {
    	public void onReceive(ProtocolInferface.ProtocolEntity entity);
    }


}
