package de.lorleren.android.noteeverything;

/** Made by EditVoiceNote beside its recorder; nothing asks it for a time yet. */
public class RemainingTimeCalculator {
}
