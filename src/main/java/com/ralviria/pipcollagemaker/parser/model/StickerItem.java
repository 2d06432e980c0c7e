package com.ralviria.pipcollagemaker.parser.model;

/**
 * Held in AppConfig's lists; no code reads a member of it.
 */
public class StickerItem {
}
