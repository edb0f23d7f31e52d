/*
 * Receives calls from page script and forwards each one, after logging, to the matching listener
 * method: replay, goToApp, or playVideo with the given URL.
 */
package com.elmelia.client.android;

class ElmeliaJSInterface {
	private ElmeliaJSInterfaceListener helper;

	public ElmeliaJSInterface(ElmeliaJSInterfaceListener helper){
		this.helper = helper;
	}
	
	public void replay(){
		Elmelia.VLog.d(this,"Replaying the VIDEO");
		helper.replay();
	}
	
	public void goToApp(){
		Elmelia.VLog.d(this,"Skipping to Application");
		helper.goToApp();
	}
	
	public void loadVideo(String videourl){
		Elmelia.VLog.d(this,"Playing the Video from the URL = "+videourl);
		helper.playVideo(videourl);
	}
	
	interface ElmeliaJSInterfaceListener{
		
		public void replay();
		public void goToApp();
		public void playVideo(String url);
	}
}
