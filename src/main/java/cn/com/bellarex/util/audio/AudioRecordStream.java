/*
 * Presents an AudioRecord capture at 8000 Hz, with a buffer twice the minimum size, as an
 * InputStream whose only working read is the ranged one. start begins capture. stop ends and
 * releases the recorder and drops it, after which read returns -1 and start does nothing.
 */
package cn.com.bellarex.util.audio;

import android.media.AudioRecord;

import java.io.IOException;
import java.io.InputStream;

public class AudioRecordStream extends InputStream
{
  public AudioRecord audioRecord;

  public AudioRecordStream()
  {
    int i = AudioRecord.getMinBufferSize(8000, 2, 2);
    this.audioRecord = new AudioRecord(1, 8000, 2, 2, i * 2);
  }

  @Override
  public int read()
    throws IOException
  {
    // Single-byte reads are refused; with assertions disabled this just reports end of stream.
    assert false : "read() not designed, call read(byte[], int, int) instead!";
    return -1;
  }

  @Override
  public int read(byte[] buffer, int offset, int length)
  {
    int i = -1;
    synchronized (this)
    {
      if ((this.audioRecord != null) && (buffer != null))
        i = this.audioRecord.read(buffer, offset, length);
      return i;
    }
  }

  public void start()
  {
    if (this.audioRecord != null)
      this.audioRecord.startRecording();
  }

  public synchronized void stop()
  {
    if (this.audioRecord != null)
    {
      try
      {
        this.audioRecord.stop();
      }
      catch (IllegalStateException e)
      {
      }
      finally
      {
        this.audioRecord.release();
      }
    }
    this.audioRecord = null;
  }
}
