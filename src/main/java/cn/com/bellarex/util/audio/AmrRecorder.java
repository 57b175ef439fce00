/*
 * Records microphone audio on its own thread, encodes each 320-byte PCM block to AMR and packs the
 * output into 1600-byte chunks in buffers. A 62-second CountDownTimer reports elapsed seconds,
 * sends the create message once a tick shows at least one second elapsed, and notifies the
 * listener when it runs out. stopRecording or cancelRecording ends the loop. After requestFinish
 * the chunks go out as body messages, followed by a finish message. Unless the recording was
 * cancelled, the run then writes the header and chunks to the .amr file.
 */
package cn.com.bellarex.util.audio;

import android.os.CountDownTimer;

import cn.com.bellarex.DebugLog;
import cn.com.bellarex.store.Config;
import cn.com.bellarex.util.ByteUtils;
import cn.com.bellarex.util.FileUtils;
import cn.com.bellarex.util.LogUtil;

import com.bambuser.broadcaster.AmrEncoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

public class AmrRecorder extends Thread
{
  // AMR file magic "#!AMR\n"
  private static final byte[] HEADER = { 35, 33, 65, 77, 82, 10 };
  /**
   * Shared by all instances; it stays null when construction fails, and then every block encodes
   * to zero bytes.
   */
  private static AmrEncoder encoder;
  // false when the AMR encoder could not be created
  public static boolean debugEnabled = true;
  private byte[] encodeBuffer;
  private File outputFile;
  /**
   * Set by requestFinish when finishing has to wait for the run loop; while set, the loop sends
   * queued chunks after each read.
   */
  private boolean stopRequested;
  private String receiver;
  private final AmrRecorderListener listener;
  private final AudioRecordStream audioInput;
  private final long recordId;
  private final String tag;
  private final CountDownTimer timer;
  private final Vector<byte[]> buffers;
  /**
   * Despite its name, holds the whole seconds still left on the timer, rounded up; it is 0 before
   * the first tick.
   */
  private long elapsedSeconds;
  private boolean timerCancelled;
  private int sentCount;
  private boolean createSent;
  private long recordedTime;
  /**
   * Guards state, ended and the stop flag between the run loop and the caller's thread, and orders
   * stopping capture against starting it.
   */
  private final Object lock;
  // 1 recording, 3 stopped, 4 cancelled
  private int state;
  // set once the run loop has queued its last chunk
  private boolean ended;
  private String filePath;

  static
  {
    try
    {
      encoder = new AmrEncoder();
    }
    catch (Exception e)
    {
      debugEnabled = false;
    }
  }

  public AmrRecorder(AmrRecorderListener listener, long recordId)
  {
    this.tag = "AudioRecordThread";
    this.buffers = new Vector<byte[]>(5);
    this.lock = new Object();
    this.state = 1;
    this.encodeBuffer = new byte[1600];
    this.listener = listener;
    this.audioInput = new AudioRecordStream();
    this.recordId = recordId;
    this.filePath = (Config.getPublicDir(Config.messageAudioDir).getAbsolutePath() + "/" + this.recordId + ".amr");
    this.timer = new CountDownTimer(62000L, 1000L)
    {
      @Override
      public void onTick(long millisUntilFinished)
      {
        // With 60400 ms left, ceil gives 61, so 1 second is reported and the create message goes
        // out; with 61600 ms left it gives 62 and 0.
        AmrRecorder.this.elapsedSeconds = ((long)Math.ceil(millisUntilFinished / 1000.0D));
        long l = AmrRecorder.this.updateElapsed();
        if (l >= 0L)
          AmrRecorder.this.listener.recordTimeLength(l);
        if ((62L - AmrRecorder.this.elapsedSeconds >= 1L) && (!AmrRecorder.this.createSent))
        {
          AmrRecorder.this.createSent = true;
          AmrRecorder.this.listener.sendAudioCreateMessage(AmrRecorder.this.recordId, AmrRecorder.this.filePath);
        }
      }

      @Override
      public void onFinish()
      {
        AmrRecorder.this.listener.audioRecordFinish();
      }
    }
    ;
  }

  @Override
  public void run()
  {
    this.outputFile = new File(this.filePath);
    FileUtils.createFile(this.outputFile);
    this.filePath = this.outputFile.getAbsolutePath();
    synchronized (this.lock)
    {
      // A stop or cancel that came before the thread reached this point ends it without starting
      // capture.
      if ((this.state == 3) || (this.state == 4))
        return;
      try
      {
        this.audioInput.start();
      }
      catch (IllegalStateException e)
      {
        // If capture cannot start, the thread ends before the timer starts or startToRecord is
        // called.
        try
        {
          this.audioInput.reset();
        }
        catch (IOException resetFailure)
        {
        }
        return;
      }
    }
    // Shares the timer's lock with cancelTimer, so a cancel that ran first leaves the timer
    // unstarted.
    synchronized (this.timer)
    {
      if (!this.timerCancelled)
        this.timer.start();
    }
    this.listener.startToRecord();
    byte[] pcmBuffer = new byte[320];
    byte[] frameBuffer = new byte[1600];
    int frameLength = 0;
    int pcmLength = 0;
    // The loop exits only when a read yields nothing after a stop or cancel; stopping releases the
    // recorder, so later reads return -1.
    while ((this.state == 1) || (this.state == 3) || (this.state == 4))
    {
      // Reads top up the 320-byte block, so filling one block can take several reads.
      int readLength = this.audioInput.read(pcmBuffer, pcmLength, 320 - pcmLength);
      if (readLength > 0)
      {
        pcmLength += readLength;
        byte b = computeVolume(readLength, pcmBuffer);
        this.listener.volumeChange(b);
        if (pcmLength == 320)
        {
          int encodedLength;
          if (encoder != null)
            encodedLength = encoder.encode(pcmBuffer, 0, pcmLength, this.encodeBuffer, 7);
          else
            encodedLength = 0;
          System.arraycopy(this.encodeBuffer, 0, frameBuffer, frameLength, encodedLength);
          frameLength += encodedLength;
          // A chunk is queued only when exactly full; the array itself is stored, so a new one
          // must be allocated for the next chunk.
          if (frameLength == 1600)
          {
            this.buffers.add(frameBuffer);
            frameBuffer = new byte[1600];
            frameLength = 0;
          }
          pcmBuffer = new byte[320];
          this.encodeBuffer = null;
          this.encodeBuffer = new byte[1600];
          pcmLength = 0;
        }
        // Once finish has been requested, chunks go out as soon as they are queued.
        if (this.stopRequested)
          sendPendingBodies();
        continue;
      }
      if ((this.state == 3) || (this.state == 4))
        break;
    }
    // The tail is queued under the lock, so that a finish requested meanwhile either finds it
    // queued (ended) or leaves the sending to the end of this block.
    synchronized (this.lock)
    {
      // A partial block left when the loop ends is still encoded into the last chunk, which is
      // trimmed to its used length.
      if ((pcmLength > 0) && (encoder != null))
      {
        int encodedLength = encoder.encode(pcmBuffer, 0, pcmLength, this.encodeBuffer, 7);
        if (encodedLength != 0)
        {
          System.arraycopy(this.encodeBuffer, 0, frameBuffer, frameLength, encodedLength);
          frameLength += encodedLength;
        }
      }
      if (frameLength > 0)
      {
        byte[] lastFrames = new byte[frameLength];
        System.arraycopy(frameBuffer, 0, lastFrames, 0, lastFrames.length);
        this.buffers.add(lastFrames);
        int n = lastFrames.length + 0;
      }
      this.ended = true;
      // Pending bodies and the finish message are sent here if finish was requested before the
      // tail was queued.
      if (this.stopRequested)
      {
        sendPendingBodies();
        // The finish message counts every queued chunk and goes out only if the create message was
        // sent.
        if (this.createSent)
          this.listener.sendAudioFinishMessage(this.buffers.size(), 0, this.receiver, this.recordId, this.filePath, updateElapsed());
      }
    }
    this.listener.updateAudioTime(updateElapsed(), this.filePath);
    if (this.state != 4)
      saveAmrFile();
  }

  /**
   * Overwrites the output file with the header and every queued chunk in order, then reports the
   * file only if the create message was sent; write errors are only printed.
   */
  private void saveAmrFile()
  {
    FileOutputStream out = null;
    try
    {
      out = new FileOutputStream(this.outputFile);
      if (out != null)
      {
        out.write(HEADER);
        int j = this.buffers.size();
        for (int k = 0; k < j; k++)
          out.write(this.buffers.elementAt(k));
        if (this.createSent)
          this.listener.recordFinish(this.outputFile, this.outputFile.length(), this.recordedTime, this.filePath);
      }
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    finally
    {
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
  }

  /**
   * Turns the first length bytes into length/2 two-byte samples and returns their peak; a 320-byte
   * read gives 160 samples, and an odd last byte is ignored.
   */
  private byte computeVolume(int length, byte[] buffer)
  {
    short[] samples = new short[length / 2];
    int i = 0;
    int j = 0;
    while (j < samples.length)
    {
      byte[] sampleBytes = new byte[2];
      sampleBytes[0] = buffer[i];
      sampleBytes[1] = buffer[(i + 1)];
      samples[j] = ByteUtils.readShort(sampleBytes, 0);
      i += 2;
      j++;
    }
    return LogUtil.getPeakByte(samples, samples.length);
  }

  public Vector<byte[]> getBuffers()
  {
    return this.buffers;
  }

  /**
   * Sends chunks from sentCount up to the current size with 1-based indices; with 5 queued and 3
   * sent, chunks 4 and 5 go out and sentCount becomes 5.
   */
  public void sendPendingBodies()
  {
    int i = this.buffers.size();
    int j = this.sentCount;
    while (j < i)
    {
      this.listener.sendAudioBodyMessage(this.buffers.elementAt(j), j + 1, this.receiver);
      j++;
    }
    this.sentCount = i;
  }

  /**
   * If recording has already stopped and its last chunk is queued, bodies and finish go out now;
   * otherwise the run loop sends them once it ends.
   */
  public void requestFinish(String receiver)
  {
    this.receiver = receiver;
    if (!this.stopRequested)
    {
      synchronized (this.lock)
      {
        // Together these mean the run loop has queued its tail without seeing the flag, so the
        // sending has to happen here.
        if ((this.state == 3) && this.ended)
        {
          sendPendingBodies();
          this.listener.sendAudioFinishMessage(this.buffers.size(), 0, this.receiver, this.recordId, this.filePath, updateElapsed());
        }
        else
        {
          this.stopRequested = true;
        }
      }
    }
  }

  /**
   * Setting the flag under the timer's lock keeps run from starting the timer if it has not
   * started it yet.
   */
  public void cancelTimer()
  {
    synchronized (this.timer)
    {
      this.timer.cancel();
      this.timerCancelled = true;
      return;
    }
  }

  /**
   * Stores and returns 62 minus the seconds left; with 58 left it returns 4, and before the first
   * tick it returns 62.
   */
  private long updateElapsed()
  {
    long l = 1600 * this.buffers.size();
    double d = l / 244L / 8.0D + 0.15D;
    this.recordedTime = (62L - this.elapsedSeconds);
    if (DebugLog.enabled)
    {
      DebugLog.log("AudioRecordThread", "STATE_AUDIO_RECORD_FINISH =========byteAllSize =" + l);
      DebugLog.log("AudioRecordThread", "STATE_AUDIO_RECORD_FINISH =========mTime =" + this.recordedTime + " --- time = " + d + " -- timeValue = " + this.recordedTime);
    }
    return this.recordedTime;
  }

  /**
   * Marks the recording stopped and ends capture so the run loop can drain and exit; a stop before
   * the create message is reported as too short, and the file is deleted.
   */
  public void stopRecording()
  {
    synchronized (this.lock)
    {
      this.state = 3;
      this.audioInput.stop();
    }
    this.listener.isRecordTimeTooShort(!this.createSent);
    if ((!this.createSent) && (this.outputFile != null) && (this.outputFile.exists()))
      this.outputFile.delete();
  }

  /**
   * Unlike a stop, the run loop will skip saving, and clearing the flag keeps it from sending
   * chunks or a finish message.
   */
  public void cancelRecording()
  {
    synchronized (this.lock)
    {
      this.stopRequested = false;
      this.audioInput.stop();
      this.state = 4;
    }
    if ((this.outputFile != null) && (this.outputFile.exists()))
      this.outputFile.delete();
  }

  public static abstract interface AmrRecorderListener
  {
    public abstract void sendAudioCreateMessage(long recordId, String filePath);

    public abstract void sendAudioBodyMessage(byte[] body, int index, String receiver);

    public abstract void sendAudioFinishMessage(int totalCount, int retry, String receiver, long recordId, String filePath, long timeLength);

    public abstract void updateAudioTime(long timeLength, String filePath);

    public abstract void startToRecord();

    public abstract void volumeChange(byte volume);

    public abstract void recordTimeLength(long seconds);

    public abstract void recordFinish(File file, long fileLength, long recordedTime, String filePath);

    public abstract void isRecordTimeTooShort(boolean tooShort);

    public abstract void audioRecordFinish();
  }
}
