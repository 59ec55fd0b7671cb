/*
 * Builds this activity's Compose UI by passing a content lambda that wraps a SwitchingFunction,
 * made from this activity with tag 2, to ComposeContent.setContent, after NEActivity's own
 * onCreate has run.
 */
package de.lorleren.android.noteeverything.ui.changelog;

import android.os.Bundle;

import de.lorleren.android.noteeverything.NEActivity;

import unnamed.ComposeContent;
import unnamed.ContentLambda;
import unnamed.SwitchingFunction;

public final class ChangelogActivity extends NEActivity {
  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    SwitchingFunction task = new SwitchingFunction(this, (byte)2);

    ComposeContent.setContent(this, new ContentLambda(1479685710, true, task));
  }
}
