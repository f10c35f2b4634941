/*
 * Gives game code one place for platform services on a Java ME phone. Dialogs, random numbers and
 * the worker thread are passed through to the single GameMIDlet instance and its canvas.
 * httpRequest and fetchImage do HTTP; each follows 301/302 redirects and sends image URLs to
 * fetchImage and all others to httpRequest. getMobileCountryCode tries a series of system
 * properties and then the first three digits of the IMSI from getImsi.
 */
package com.taltavik.platform;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public final class PlatformService
{
  public static void showMessage(String title, String message)
  {
    GameMIDlet.instance.showMessageBox(title, message);
  }

  public static boolean showYesNoDialog(String title, String message)
  {
    return GameMIDlet.instance.showYesNoDialog(title, message);
  }

  public static int showOptionsDialog(String title, String message, String firstOption, String secondOption)
  {
    return GameMIDlet.instance.showOptionsDialog(title, message, firstOption, secondOption);
  }

  public static void openURL(String url)
  {
      try
      {
          // platformRequest returns true when the MIDlet must exit before the request can be
          // handled, so the game exits in that case; otherwise the canvas is told it is hidden.
          boolean handled = GameMIDlet.instance.platformRequest(url);
          if(handled){
              GameMIDlet.instance.exit();
          }else
          {
              GameMIDlet.instance.gameCanvas.hideNotify();
          }

      }
      catch (Exception e)
      {
          // Failures are only printed; the caller gets no result back.
          System.out.println("error:PlatformService.openURL->" + e);
      }
  }


  public static void showError(String message)
  {
      Alert alert = new Alert("Error", message, null, AlertType.ERROR);
      Command command = new Command("Close", Command.OK, 1);
      // FOREVER keeps the alert up until its Close command is pressed, and that press goes to the
      // MIDlet's command listener.
      alert.setTimeout(Alert.FOREVER);
      alert.addCommand(command);
      alert.setCommandListener(GameMIDlet.instance);
      GameMIDlet.instance.display.setCurrent(alert);
      final String paramString = "334co3434pyr45454i34ght 343re344n444de443r434ed 3434id343ea3434s34";
      if (paramString.equals("A"))
      {
          return;
      }
  }

  public static void sleep(int millis)
  {
    try
    {
      Thread.sleep(millis);
    }
    catch (Exception e)
    {
    }
  }

  public static float randomFloat(float max)
  {
    return max * GameMIDlet.instance.random.nextFloat();
  }

  /**
   * Random.nextInt(bound) throws IllegalArgumentException when bound is zero or negative.
   */
  public static int randomIntBelow(int bound)
  {
    return GameMIDlet.instance.random.nextInt(bound);
  }

  public static int randomInt()
  {
    return GameMIDlet.instance.random.nextInt();
  }

  public static long getTimeMillis()
  {
    return System.currentTimeMillis();
  }

  /**
   * Builds a 31-multiplier hash over one-character substrings; for "a" it gives 17*31 + 97 = 624.
   * The sum may wrap on overflow, and a negative result is negated before it is turned into a
   * string.
   */
  public static String hashString(String text)
  {
    int hash = 17;
    for (int index = 0; index < text.length(); index++)
      hash = 31 * hash + text.substring(index, index + 1).hashCode();
    if (hash < 0)
      hash = -hash;
    return hash + "";
  }

  public static boolean supportsMixing()
  {
    String value = System.getProperty("supports.mixing");
    // Only the text "true", ignoring case and surrounding spaces, counts; a missing property gives
    // false.
    return value != null && value.trim().toLowerCase().equals("true");
  }

  public static void startWorker()
  {
    // The flag is set before the thread starts, so it is already true when the worker begins.
    GameMIDlet.instance.gameCanvas.workerRunning = true;
    new GameCanvasWorker(GameMIDlet.instance.gameCanvas).start();
  }

  public static void stopWorker()
  {
    // Only clears the flag; no thread is stopped or joined here.
    GameMIDlet.instance.gameCanvas.workerRunning = false;
  }

  /**
   * Sends a GET, or a POST when postData is not null, and returns the body decoded as UTF-8;
   * returns null on any exception or when a redirect leads to an image.
   */
  public static String httpRequest(String url, String postData)
  {
    String ret = null;
    HttpConnection connection = null;
    DataInputStream input = null;
    OutputStream output = null;
    ByteArrayOutputStream reply;
    System.out.println(" " + url);
        try
        {
            String userAgent = getUserAgent();
            connection = (HttpConnection)Connector.open(url);
            if (postData != null)
                connection.setRequestMethod("POST");
            else
            {
                connection.setRequestMethod("GET");
            }
            // A User-Agent already present on the connection is kept; otherwise the one from
            // getUserAgent is used.
            if (connection.getRequestProperty("User-Agent")==null)
            {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            connection.setRequestProperty("Accept_Language", "en-US");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (postData != null)
            {
                output = connection.openOutputStream();
                output.write(postData.getBytes());
            }

            int responseCode = connection.getResponseCode();
            if ((responseCode == HttpConnection.HTTP_MOVED_TEMP)||(responseCode == HttpConnection.HTTP_MOVED_PERM))
            {
                String location = connection.getHeaderField("Location");
                try
                {
                    connection.close();
                }
                catch (Exception e) {}

                    // image redirects are fetched as images, anything else is followed as text
                    if (location != null)
                    {
                        // A Location that contains none of the three image extensions is fetched
                        // again as text with the same post data; an image is fetched and dropped,
                        // so ret stays null.
                        if ((location.indexOf(".jpg") == -1)&&(location.indexOf(".png") == -1)&&(location.indexOf(".gif") == -1))
                            ret = httpRequest(location, postData);
                        else
                        {
                            fetchImage(location);
                        }
                    }
                    // The connection was closed above; the finally block closes it again and
                    // ignores the error.
                    return ret;
            }

            reply = new ByteArrayOutputStream();
            input = connection.openDataInputStream();
            int i;
            // Reads one byte at a time until the end of the stream, so the body length does not
            // need to be known beforehand.
            while ((i = input.read()) != -1)
                reply.write(i);

            ret = new String(reply.toByteArray(), "UTF-8");
        }
        catch(Exception e)
        {
            System.out.println("error in conn:"+ e);
        }
        finally
        {
            try
            {
                // input, output or connection may still be null here; the resulting
                // NullPointerException is swallowed along with any close error.
                input.close();
            }
            catch (Exception e) {}

            try
            {
                output.close();
            }
            catch (Exception e) {}

            try
            {
                connection.close();
            }
            catch (Exception e) {}

        }
    return ret;
  }

    /**
     * Downloads an image and wraps it; returns null on any exception, a redirect without Location,
     * or a redirect to a non-image URL.
     */
    public static ImageHolder fetchImage(String url)
    {
        HttpConnection httpConnection = null;
        DataInputStream dis = null;
        System.out.println(" " + url);
        try
        {
            httpConnection = (HttpConnection) Connector.open(url);

            int responseCode = httpConnection.getResponseCode();
            if ((responseCode == HttpConnection.HTTP_MOVED_TEMP)||(responseCode == HttpConnection.HTTP_MOVED_PERM))
            {
                String location = httpConnection.getHeaderField("Location");
                try
                {
                    httpConnection.close();
                }
                catch (Exception e) {}

                    if (location != null)
                    {
                        // For a non-image redirect the text is fetched with httpRequest but thrown
                        // away, and the method then returns null.
                        if ((location.indexOf(".jpg") == -1)&&(location.indexOf(".png") == -1)&&(location.indexOf(".gif") == -1))
                            httpRequest(location, null);
                        else
                            return fetchImage(location);
                    }
                    return null;
            }


            // getLength returns -1 when the server gives no length.
            int length = (int) httpConnection.getLength();

            // With an unknown length the array is empty, readFully reads nothing, and the image is
            // decoded directly from the stream; otherwise exactly length bytes are read first.
            final byte[] rawData = new byte[Math.max(length, 0)];
            dis = new DataInputStream(httpConnection.openInputStream());
            dis.readFully(rawData);

            return new ImageHolder(length < 0 ? Image.createImage(dis) : Image.createImage(rawData, 0, rawData.length));
        }
        catch (Exception e)
        {
        }
        finally
        {
            if(httpConnection != null)
            {
                try
                {
                    httpConnection.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if(dis != null)
            {
                try
                {
                    dis.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    public static String getUserAgent()
    {
        // Missing attributes or properties show up as the text "null" in the built string.
        String version = GameMIDlet.instance.getAppProperty("MIDlet-Version");
        String profile = GameMIDlet.instance.getAppProperty("MicroEdition-Profile");
        String config = GameMIDlet.instance.getAppProperty("MicroEdition-Configuration");
        String platform = System.getProperty("microedition.platform");
        return version + " (JavaME; " + platform + "; " + "Profile/" + profile + " Configuration/" + config + ")";

    }

    public static int randomElement(int[] values){
        // An empty array leads to nextInt(0), which throws.
        return values[randomIntBelow(values.length)];
    }
    /**
     * Returns the first usable value from the chain below, treating null, "null" and "" as
     * missing; returns "" when nothing is found.
     */
    public static String getMobileCountryCode()
    {
        String mcc = System.getProperty("com.nokia.mid.mnc");
        try
        {
            if( mcc==null || mcc.equals("null") || mcc.equals("") )
                mcc = System.getProperty("phone.mcc");
            if( mcc==null || mcc.equals("null") || mcc.equals("") )
                mcc = System.getProperty("com.sonyericsson.net.mcc");
            // the first three digits of the IMSI are the country code
            if( mcc==null || mcc.equals("null") || mcc.equals("") )
                mcc = getImsi().equals("")?"":getImsi().substring(0,3);
            if( mcc==null || mcc.equals("null") || mcc.equals("") )
                mcc = System.getProperty("mcc");
            return (mcc==null)?"":mcc;
        }catch(Exception e)
        {
            // Any exception in the chain returns the value reached so far, or "" if that is null.
            return (mcc==null)?"":mcc;
        }
    }
	/**
	 * Tries five system properties in order, skipping null, "null" and empty values; returns ""
	 * when none is set.
	 */
	private static String getImsi()
    {
        String imsi ="";
        try
        {
            imsi = System.getProperty("IMSI");
            if( imsi==null || imsi.equals("null") || imsi.equals("") )
                imsi = System.getProperty("phone.imsi");
            if( imsi==null || imsi.equals("null") || imsi.equals("") )
                imsi = System.getProperty("com.nokia.mid.mobinfo.IMSI");
            if( imsi==null || imsi.equals("null") || imsi.equals("") )
                imsi = System.getProperty("com.nokia.mid.imsi");
            if( imsi==null || imsi.equals("null") || imsi.equals("") )
                imsi = System.getProperty("imsi");
            return (imsi==null)?"":imsi;
        }
            catch(Exception e)
        {
            return (imsi==null)?"":imsi;
        }
   }
}
