/*
 * Shows the first speech recognition candidate from the intent's EXTRA_RESULTS and starts a
 * HelpLoadTask bound to this activity. Pausing or cancelling cancels that task. The first cancel
 * with more than one candidate switches to a list of all candidates; otherwise cancel ends with
 * RESULT_CANCELED. finishWithResult returns the chosen text to the caller as the
 * "voicerecognition.result" extra with RESULT_OK.
 */
package de.lorleren.android.noteeverything.speech;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import de.lorleren.android.noteeverything.R;
import de.lorleren.android.noteeverything.util.AnalyticsHelper;

import java.util.ArrayList;

import unnamed.ClickDispatcher;
import unnamed.HelpLoadTask;
import unnamed.ResultItemClickListener;

public class RecognitionSelection extends Activity {
  public Button actionButton;
  public String currentResult = null;
  public HelpLoadTask recognitionTask;
  public ArrayList results;
  public ProgressBar progressBar;
  public TextView resultText;
  public ListView resultList;
  public ViewSwitcher viewSwitcher;
  
  @Override
  public final void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    requestWindowFeature(Window.FEATURE_NO_TITLE); 
    setContentView(R.layout.recognition_selection);
    
    actionButton = findViewById(R.id.btnAction);
    progressBar = findViewById(R.id.progressBar);
    resultText = findViewById(R.id.resultText);
    resultList = findViewById(android.R.id.list);
    viewSwitcher = findViewById(R.id.listSwitcher);
    
    Intent intent = getIntent();
    results = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
    // With no candidates the activity ends at once. The return skips the setup below, which relies
    // on results.get(0) existing.
    if(results == null || results.size() == 0) {
      setResult(Activity.RESULT_CANCELED);
      finish();
      return;
    }
    currentResult = (String) results.get(0);
    resultText.setText(currentResult);
    
    progressBar.setMax(100);
    progressBar.setProgress(100);
    actionButton.setOnClickListener(new ClickDispatcher(this, (byte) 10));
    
    recognitionTask = new HelpLoadTask(this);
    recognitionTask.execute(new Void[] {null});
  }

  public void cancel(View view) {
    // recognitionTask is still null when onCreate returned early for an empty result list.
    if(recognitionTask != null) {
      recognitionTask.cancel(true);
    }
    // With several candidates, let the user pick one before giving up
    if(viewSwitcher.getDisplayedChild() == 0 && results.size() > 1) {
      viewSwitcher.setDisplayedChild(1);
      ArrayAdapter<String> arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, results);
      resultList.setAdapter(arrayAdapter);
      resultList.setOnItemClickListener(new ResultItemClickListener(this, (byte) 3));
    } else {
      setResult(Activity.RESULT_CANCELED);
      finish();
    }
  }
  
  public final void finishWithResult(String result) {
    // A null argument falls back to the first candidate shown in onCreate.
    if(result == null) {
      result = currentResult;
    }
    Intent intent = new Intent();
    intent.putExtra("voicerecognition.result", result);
    
    setResult(Activity.RESULT_OK, intent);
    finish();
  }

  @Override
  public final void onPause() {
    // The check covers the early finish in onCreate, where the task is never created.
    if(recognitionTask != null) {
      recognitionTask.cancel(true);
    }
    super.onPause();
  }

  @Override
  public final void onResume() {
    super.onResume();
    AnalyticsHelper.getInstance().getClass();
  }
}
