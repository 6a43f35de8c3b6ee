/*
 * Holds shared constants: a list of image address strings, a developer-mode flag, and the extra
 * keys for passing images and a position between screens. The class is final and has a private
 * constructor, so only its static members are used.
 */
package com.drademex.activity.action.message;

public final class Constants {


	/**
	 * Every entry in this array is the same address string.
	 */
	public static final String[] IMAGES = new String[]{
		"http://img0.imgtn.bdimg.com/it/u=3949841764,4038580698&fm=15&gp=0.jpg",
		"http://img0.imgtn.bdimg.com/it/u=3949841764,4038580698&fm=15&gp=0.jpg",
		"http://img0.imgtn.bdimg.com/it/u=3949841764,4038580698&fm=15&gp=0.jpg",
		"http://img0.imgtn.bdimg.com/it/u=3949841764,4038580698&fm=15&gp=0.jpg",
		"http://img0.imgtn.bdimg.com/it/u=3949841764,4038580698&fm=15&gp=0.jpg",
		"http://img0.imgtn.bdimg.com/it/u=3949841764,4038580698&fm=15&gp=0.jpg",
		"http://img0.imgtn.bdimg.com/it/u=3949841764,4038580698&fm=15&gp=0.jpg",
		"http://img0.imgtn.bdimg.com/it/u=3949841764,4038580698&fm=15&gp=0.jpg",
		"http://img0.imgtn.bdimg.com/it/u=3949841764,4038580698&fm=15&gp=0.jpg",
		"http://img0.imgtn.bdimg.com/it/u=3949841764,4038580698&fm=15&gp=0.jpg",
		"http://img0.imgtn.bdimg.com/it/u=3949841764,4038580698&fm=15&gp=0.jpg",
		"http://img0.imgtn.bdimg.com/it/u=3949841764,4038580698&fm=15&gp=0.jpg",
		"http://img0.imgtn.bdimg.com/it/u=3949841764,4038580698&fm=15&gp=0.jpg",
		"http://img0.imgtn.bdimg.com/it/u=3949841764,4038580698&fm=15&gp=0.jpg",
		"http://img0.imgtn.bdimg.com/it/u=3949841764,4038580698&fm=15&gp=0.jpg",
		"http://img0.imgtn.bdimg.com/it/u=3949841764,4038580698&fm=15&gp=0.jpg",
		"http://img0.imgtn.bdimg.com/it/u=3949841764,4038580698&fm=15&gp=0.jpg",
		

	};
	
	public static class Config {
		
		/**
		 * Compile-time constant, fixed at false.
		 */
		public static final boolean DEVELOPER_MODE = false;
	}

	/**
	 * Constant keys
	 */
	public static class Extra {
		/**
		 * These values equal the literal keys "images" and "position" that ImageListActivity puts
		 * on the ImagePagerActivity intent.
		 */
		public static final String IMAGES = "images";
		public static final String IMAGE_POSITION = "position";
	}

	private Constants() {
	}
}
