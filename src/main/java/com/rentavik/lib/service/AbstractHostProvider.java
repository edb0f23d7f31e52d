/*
 * Supplies two lists of hosts: level one from a list built by the subclass, ordered by
 * Utils.shuffle along with the subclass's primary host, and level two from the IP list of an
 * IpDownloader made from the file name and server URI.
 */
package com.rentavik.lib.service;

import android.content.Context;

import com.rentavik.lib.util.Utils;

import java.util.List;

abstract class AbstractHostProvider implements IHostProvider {

	/**
	 * Runs during construction, before the subclass constructor body, so createLevelOneServers
	 * must not rely on subclass instance fields.
	 */
	private List<String> mLevelOneServers = createLevelOneServers();
	private final IpDownloader mIpDownloader;
	
	protected AbstractHostProvider(Context context, String fileName, String serverUri) {
		mIpDownloader = new IpDownloader(context, fileName, serverUri, this);
	}
	
	protected abstract List<String> createLevelOneServers();
	
	public List<String> getLevelOneHosts() {
		return Utils.shuffle(mLevelOneServers, getPrimaryHost());
	}

	public List<String> getLevelTwoHosts() {
		return Utils.shuffle(mIpDownloader.getIpList());
	}

	protected abstract String getPrimaryHost();

}
