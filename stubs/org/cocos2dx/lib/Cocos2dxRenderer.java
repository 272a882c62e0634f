/*
 * Stand-in for cocos2d-x's renderer (the engine draws; nothing is drawn here).
 */
package org.cocos2dx.lib;

public class Cocos2dxRenderer {
}
