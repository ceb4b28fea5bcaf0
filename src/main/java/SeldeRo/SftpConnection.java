/*
 * Groups the JSch session and sftp channel that RemoteClientBase opens in connect.
 */
package SeldeRo;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.Session;

/**
 * Plain holder of an SFTP client's JSch session and its sftp channel.
 */
class SftpConnection {
	Session session;
	ChannelSftp channel;
}
