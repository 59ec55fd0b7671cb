/*
 * Runs one of two jobs, chosen by which constructor built the task. Mode 0, for HelpScreen, reads
 * a raw resource as UTF-8 in the background. On the UI thread it then splits the first line off as
 * a headline, renders both parts as HTML and hides the progress bar. It also stores the value
 * HelpScreen.helpTexts maps the resource id to, under the resource's entry name in the
 * help_screens preferences. Mode 1, for RecognitionSelection, counts down from 2000 ms in 100 ms
 * steps while updating the activity's progress bar, then finishes the activity with a null result.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.ProgressBar;

import de.lorleren.android.noteeverything.HelpScreen;
import de.lorleren.android.noteeverything.speech.RecognitionSelection;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Loads the help text of a {@link HelpScreen}, or counts down the selection time of a
 * {@link RecognitionSelection}.
 */
public final class HelpLoadTask extends AsyncTask {
  public final Activity activity;
  /**
   * In mode 0 this holds the raw resource id taken from params[0], which onPostExecute reuses for
   * the preference key and the map lookup. In mode 1 it holds the milliseconds left.
   */
  public int remaining;
  public final byte mode;

  public HelpLoadTask(HelpScreen activity) {
    super();
    this.mode = 0;
    this.activity = activity;
    this.remaining = -1;
  }

  @Override
  public final Object doInBackground(Object[] params) {
    switch (mode) {
      case 0:
        {
          // Kept as the result if reading throws IOException, so the screen still shows a message.
          String result = "Error reading help data. Sorry!";
          this.remaining = (Integer) params[0];
          try {
            InputStream content = activity.getResources().openRawResource(this.remaining);
            InputStreamReader reader = new InputStreamReader(content, "UTF-8");
            // The loop appends chunk after chunk until read reports no more characters, so text
            // longer than one buffer is still collected whole.
            char[] data = new char[content.available()];
            StringBuilder text = new StringBuilder();
            int len;
            while ((len = reader.read(data)) > 0) {
              text.append(data, 0, len);
            }
            reader.close();
            content.close();

            result = text.toString();
          } catch (IOException e) {
            // nothing to do
          }
          return result;
        }
      default:
        {
          // Each pass sleeps 100 ms and subtracts 100, so 2000 takes 20 passes to reach 0.
          // Interrupts are ignored and the countdown continues.
          while (remaining > 0) {
            try {
              Thread.sleep(100);
            } catch (InterruptedException e) {
              // nothing to do
            }
            remaining -= 100;
            // Triggers onProgressUpdate on the UI thread, which reads remaining directly instead
            // of a passed value.
            publishProgress((Object[]) null);
          }
          return null;
        }
    }
  }

  @Override
  public final void onPostExecute(Object result) {
    switch (mode) {
      case 0:
        {
          String str = (String) result;
          int pos = str.indexOf("\n");
          // With pos > 0 the character before the newline is dropped as well, so "Help\r\nText"
          // gives pos 5 and the headline "Help". With no newline the whole text is the headline
          // and the body is left empty.
          String headline = pos > 0 ? str.substring(0, pos - 1) : (pos < 0 ? str : "");
          String content = pos < 0 ? "" : str.substring(pos + 1);
          // Html.fromHtml would otherwise collapse the line breaks, so they become explicit <br/>
          // tags.
          content = content.replace("\n", "<br/>");
          HelpScreen helpscreen = (HelpScreen) activity;
          helpscreen.titleText.setText(Html.fromHtml(headline));
          helpscreen.bodyText.setText(Html.fromHtml(content));
          helpscreen.progressBar.setVisibility(ProgressBar.GONE);
          SharedPreferences settings =
              helpscreen.getSharedPreferences("help_screens", Context.MODE_PRIVATE);
          SharedPreferences.Editor editor = settings.edit();
          // The key is the resource's entry name and the value is the helpTexts entry for the same
          // resource id.
          editor.putInt(
              helpscreen.getResources().getResourceEntryName(remaining),
              (Integer) HelpScreen.helpTexts.get(remaining));
          editor.commit();
          break;
        }
      default:
        {
          RecognitionSelection recognizeActivity = (RecognitionSelection) this.activity;
          // Runs after the countdown reaches zero, ending the selection with no choice.
          recognizeActivity.finishWithResult(null);
        }
    }
  }

  @Override
  public final void onPreExecute() {
    switch (mode) {
      case 1:
        {
          // Set here rather than in the mode 1 constructor, so the bar's maximum and its starting
          // progress are both 2000 and then fall toward 0.
          remaining = 2000;
          RecognitionSelection recognizeActivity = (RecognitionSelection) this.activity;
          recognizeActivity.progressBar.setMax(remaining);
          recognizeActivity.progressBar.setProgress(remaining);
          break;
        }
      default:
        {
          super.onPreExecute();
        }
    }
  }

  @Override
  public final void onProgressUpdate(Object[] values) {
    switch (mode) {
      case 1:
        {
          RecognitionSelection recognizeActivity = (RecognitionSelection) this.activity;
          recognizeActivity.progressBar.setProgress(remaining);
          break;
        }
      default:
        {
          super.onProgressUpdate(values);
          break;
        }
    }
  }

  public HelpLoadTask(RecognitionSelection activity) {
    super();
    this.mode = 1;
    this.activity = activity;
  }
}
