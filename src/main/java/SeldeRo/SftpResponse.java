/*
 * Carries the listing entry that getConfigValue reads for owner and group.
 */
package SeldeRo;

import com.jcraft.jsch.ChannelSftp;

/**
 * Plain holder of what an SFTP client received: the listed entry being reported.
 */
class SftpResponse {
	ChannelSftp.LsEntry entry;
}
