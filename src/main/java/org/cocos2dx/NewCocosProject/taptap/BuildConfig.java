package org.cocos2dx.NewCocosProject.taptap;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
