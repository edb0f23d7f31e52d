// Stand-in for the Braneria SDK's com.braneria.sdk.SettingKey: keys of AdSettings.
package com.braneria.sdk;

enum SettingKey {
	GUID
}
