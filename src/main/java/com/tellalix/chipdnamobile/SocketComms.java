/*
 * Moves bytes between a socket and the object returned by getReader(), using three threads. A
 * subclass must set the socket before open() is called. The writer thread drains writeQueue onto
 * the socket, and the reader thread copies each chunk read from the socket into readQueue. The
 * dispatcher thread then hands readQueue chunks to getReader().addData. open() blocks until the
 * reader thread is running; close() marks the instance closed, shuts the socket and posts an empty
 * array on each queue as a stop signal. A lost connection seen by any thread goes through
 * onConnectionLost, which closes once and then notifies the listener.
 */
package com.tellalix.chipdnamobile;

import android.os.Process;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import timber.log.Timber;

abstract class SocketComms extends PortComms
{
    /**
     * Supplied by the subclass; open() takes its streams and isConnected() inspects it, so it must
     * be set before open().
     */
    protected Socket socket;

    /**
     * Effectively unbounded queues; an empty array on either one is the stop signal posted by
     * close(), which is why real data chunks are never empty.
     */
    private LinkedBlockingQueue<byte[]> writeQueue = new LinkedBlockingQueue<>();
    private LinkedBlockingQueue<byte[]> readQueue = new LinkedBlockingQueue<>();

    private Thread writerThread;
    private Thread readerThread;
    private Thread dataTransferThread;

    private final Object lock = new Object();
    /**
     * closed is written by close() and read by all three threads, hence volatile; readerReady is
     * also changed under lock as the open() handshake.
     */
    private volatile boolean closed;
    private volatile boolean readerReady = false;

    SocketComms(PortCommsListener deviceListener)
    {
        super(deviceListener);
    }

    /**
     * Reports success to the listener only if the reader thread signalled readiness and the socket
     * is still fully open; if close() ended the wait first, the listener gets false.
     */
    protected void open() throws IOException
    {
        closed = false;

        startWriterThread();
        startReaderThreads();

        if (readerReady)
        {
            listener.onOpenComplete(isConnected());
        }
        else
        {
            listener.onOpenComplete(false);
        }
    }

    /**
     * Clears leftover chunks from a previous session, starts the dispatcher before the reader so
     * queued data always has a consumer, then waits on lock until the reader sets readerReady or
     * close() sets closed.
     */
    private void startReaderThreads() throws IOException
    {
        readQueue.clear();

        dataTransferThread = new Thread(new ReadDispatcher());
        readerThread = new Thread(new SocketReader(socket.getInputStream()));

        readerReady = false;
        dataTransferThread.start();
        readerThread.start();

        synchronized (lock)
        {
            // The loop absorbs spurious wakeups; an interrupt is swallowed and waiting resumes
            // unless closed has been set.
            while (!readerReady)
            {
                try
                {
                    lock.wait();
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                if (closed)
                {
                    break;
                }
            }
        }
    }

    private void startWriterThread() throws IOException
    {
        writeQueue.clear();

        writerThread = new Thread(new SocketWriter(socket.getOutputStream()));
        writerThread.start();
    }

    @Override
    void close()
    {
        // Set before notifying so a waiting startReaderThreads sees it and stops waiting, and so
        // the writer discards anything it dequeues from now on.
        closed = true;

        synchronized (lock)
        {
            lock.notifyAll();
        }

        try
        {
            if (socket != null)
            {
                // Shutting the input makes the reader's blocking read return end of stream;
                // together with the output shutdown this makes isConnected() false, ending the
                // reader and writer loops.
                if (!socket.isInputShutdown())
                {
                    socket.shutdownInput();
                }

                if (!socket.isOutputShutdown())
                {
                    socket.shutdownOutput();
                }

                socket.close();
            }

            if (dataTransferThread != null)
            {
                readQueue.clear();
                // The empty array wakes the dispatcher blocked in take() and makes it exit.
                readQueue.add(new byte[0]);
            }

            if (writeQueue != null)
            {
                writeQueue.clear();
                // Wakes the writer if it is blocked in take(); it then sees closed and exits
                // without writing.
                writeQueue.add(new byte[0]);
            }

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        getReader().stop();
    }

    @Override
    ArrayList<Integer> readResponseCodes() throws PortCommsIOException
    {
        return getReader().read();
    }

    @Override
    boolean isConnected()
    {
        return !closed && socket != null && socket.isConnected() && !socket.isClosed()
                && !socket.isInputShutdown() && !socket.isOutputShutdown();
    }

    /**
     * Synchronized on this so the reader and writer cannot both close and notify; because close()
     * sets closed first, the listener hears of a loss at most once per session and never after a
     * deliberate close().
     */
    private synchronized void onConnectionLost()
    {
        Thread.dumpStack();

        if (!closed)
        {
            close();

            if (listener != null)
            {
                listener.onConnectionLost();
            }
        }
    }

    @Override
    void send(byte[] data) throws PortCommsIOException
    {
        try
        {
            // Only an interrupt while queuing can fail here, and it is reported as
            // PortCommsIOException; the bytes are written later on the writer thread.
            writeQueue.put(data);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
            throw new PortCommsIOException();
        }
    }

    @Override
    void send(byte[] data, int offset, int count) throws PortCommsIOException
    {
        // Copies the slice into a new array so later changes to data don't alter what is sent; for
        // example offset 2, count 4 of a 10-byte array queues data[2] to data[5].
        ByteBuffer buffer = ByteBuffer.allocate(count);
        buffer.put(data, offset, count);
        send(buffer.array());
    }

    private class SocketReader implements Runnable
    {
        private static final int BUFFER_SIZE = 4096;

        private final InputStream in;

        SocketReader(InputStream input)
        {
            in = input;
        }

        @Override
        public void run()
        {
            try {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                Thread.currentThread().setName("SocketComms - Reader");

                while (isConnected())
                {
                    try
                    {
                        synchronized (lock)
                        {
                            // The first pass through the loop releases open(); it happens before
                            // the blocking read, so open() does not wait for any data to arrive.
                            if (!readerReady)
                            {
                                readerReady = true;
                                lock.notifyAll();
                            }
                        }

                        byte[] buffer = new byte[BUFFER_SIZE];

                        // A read into a non-empty buffer returns at least one byte or -1 at end of
                        // stream, so a queued chunk can never look like the empty stop signal.
                        int numRead = in.read(buffer);

                        if (numRead == -1)
                        {
                            onConnectionLost();
                        }
                        else
                        {
                            // Copies only the bytes read, for example 17 of 4096, so each queued
                            // array's length is the chunk length the dispatcher passes on.
                            readQueue.put(java.util.Arrays.copyOf(buffer, numRead));
                        }
                    }
                    catch (IOException | InterruptedException e)
                    {
                        // Also reached when close() shuts the socket under a blocked read;
                        // onConnectionLost then sees closed and does nothing, and the loop ends
                        // because isConnected() is false.
                        onConnectionLost();
                        e.printStackTrace();
                    }
                }

                if (in != null)
                {
                    try
                    {
                        in.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            catch (Exception e)
            {
                Timber.wtf(e);
                throw e;
            }
        }
    }

    private class ReadDispatcher implements Runnable
    {
        @Override
        public void run()
        {
            try
            {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                Thread.currentThread().setName("SocketComms - [ReadDataTransferThread]");

                while (true)
                {
                    try
                    {
                        // Blocks until a chunk arrives; only this thread takes from readQueue, so
                        // chunks reach getReader() in the order the socket delivered them.
                        byte[] data = readQueue.take();

                        if (data.length == 0)
                        {
                            break;
                        }

                        getReader().addData(data, data.length);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            catch (Exception e)
            {
                Timber.wtf(e);
                throw e;
            }
        }
    }

    private class SocketWriter implements Runnable
    {
        private final OutputStream out;

        SocketWriter(OutputStream output)
        {
            out = output;
        }

        @Override
        public void run()
        {
            try
            {
                Thread.currentThread().setName("SocketComms - Writer");

                while (isConnected())
                {
                    try
                    {
                        // Blocks until data or the stop array from close() arrives; only this
                        // thread drains the queue, so chunks are written in send() order.
                        byte[] bytesToSend = writeQueue.take();

                        // Once closed, don't send the message
                        if (closed)
                        {
                            break;
                        }
                        else
                        {
                            out.write(bytesToSend);
                            out.flush();
                        }
                    }
                    catch (IOException | InterruptedException e)
                    {
                        onConnectionLost();
                        e.printStackTrace();
                    }
                }

                if (out != null)
                {
                    try
                    {
                        out.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            catch (Exception e)
            {
                Timber.wtf(e);
                throw e;
            }
        }
    }
}
