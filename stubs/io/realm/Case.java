// Stand-in for Realm's runtime: case handling of string conditions. As in Realm, INSENSITIVE folds
// only Latin-1 letters (so Cyrillic or Hangul text compares as written).
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
