// Stand-in for ML Kit's recogniser options type (the text recogniser can't run here).
package com.google.mlkit.vision.text;

public interface TextRecognizerOptionsInterface {
}
