package com.velvovan.dcgt.gamesystem;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.types.CGSize;

/**
 * Units of the game's 480x320 (SD) layout against the screen in landscape.
 */
public class GameUnit {
	public static final float SD_WIDTH = 480;
	public static final float SD_HEIGHT = 320;

	public enum ScaleType {
		/** Every node scaled by the screen's height against the layout's. */
		SCREEN_HEIGHT_SCALE
	}

	/** Screens at least twice the layout's height use the HD positions. */
	public static boolean isUsingHD() {
		return CCDirector.sharedDirector().winSize().height >= 2 * SD_HEIGHT;
	}

	public static float pixelWidthFromSDScale(float width) {
		return width * getImageScale().width;
	}

	public static float pixelHeightFromSDScale(float height) {
		return height * getImageScale().height;
	}

	/** How much the layout's images are scaled across and down to fill the screen. */
	public static CGSize getImageScale() {
		CGSize screen = CCDirector.sharedDirector().winSize();
		return CGSize.make(screen.width / SD_WIDTH, screen.height / SD_HEIGHT);
	}
}
