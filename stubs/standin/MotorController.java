/*
 * Stand-in for the component, the DSP motor controller board, which can't be had here. It opens
 * the device end of a pseudo-terminal pair (made by socat) with jSerialComm and answers the host's
 * frames as BasicConnection, Probe and CCManager expect them, framed by the project's own
 * RLMessage. It keeps a memory of 65536 sixteen-bit words, all 0 at start, and every answer comes
 * from that memory. Every 20 ms it sends TOKEN [its ID].
 *
 * Start: standin.MotorController <device path> <hex ID>
 */
package standin;

import com.brivebex.ccmanager.DSPCodes;
import com.brivebex.ccmanager.RLMessage;
import com.brivebex.ccmanager.RemoteMessage;

import com.fazecast.jSerialComm.SerialPort;

import java.util.ArrayList;
import java.util.List;

public class MotorController
{
	private SerialPort port;
	private int id;
	private int[] memory = new int[65536];
	/** Watched addresses, in the order ADD_VAR named them */
	private List watched = new ArrayList();
	private int lastCmd = -1;
	/** The frames of the last DATA_SCOPE stream, sent again by DATA_SCOPE_TRIGGER */
	private List lastStream = new ArrayList();

	public MotorController(SerialPort port, int id)
	{
		this.port = port;
		this.id = id;
	}

	public static void main(String[] args)
	{
		if (args.length != 2)
		{
			System.out.println("Usage: standin.MotorController <device path> <hex ID>");
			System.exit(1);
		}
		SerialPort port = SerialPort.getCommPort(args[0]);
		if (!port.openPort())
		{
			System.out.println("Could not open " + args[0]);
			System.exit(1);
		}
		port.setComPortParameters(19200, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
		port.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 100, 0);
		final MotorController component = new MotorController(port, Integer.parseInt(args[1], 16));
		System.out.println("Component " + args[1] + " on " + args[0]);
		Thread tokens = new Thread()
		{
			public void run()
			{
				RemoteMessage token = new RemoteMessage(1, DSPCodes.TOKEN_CMD);
				token.setArg(0, component.id);
				try
				{
					while (true)
					{
						component.send(token);
						Thread.sleep(20);
					}
				}
				catch (InterruptedException e) {}
			}
		};
		tokens.setDaemon(true);
		tokens.start();
		component.listen();
	}

	/**
	 * Reads the host's bytes until the port closes and answers each finished frame.
	 */
	void listen()
	{
		RLMessage in = new RLMessage();
		byte[] buf = new byte[64];
		while (true)
		{
			int n = port.readBytes(buf, buf.length);
			if (n < 0)
				return;
			for (int i = 0; i < n; i++)
			{
				int cmd = in.remoteIn(buf[i] & 0xff);
				if (cmd >= 0)
				{
					answer(in.getMessage());
					in.clear();
				}
			}
		}
	}

	/**
	 * One frame at a time, so tokens and answers never interleave.
	 */
	synchronized void send(RemoteMessage msg)
	{
		int[] data = new RLMessage(msg).remoteOut();
		byte[] bytes = new byte[data.length];
		for (int i = 0; i < data.length; i++)
			bytes[i] = (byte) data[i];
		port.writeBytes(bytes, bytes.length);
	}

	private RemoteMessage word(int cmd, int addr)
	{
		RemoteMessage msg = new RemoteMessage(2, cmd);
		msg.setArg(0, addr);
		msg.setArg(1, memory[addr]);
		return msg;
	}

	void answer(RemoteMessage msg)
	{
		int cmd = msg.getCmd();
		switch (cmd)
		{
		case DSPCodes.READ_WORD_CMD:
			send(word(DSPCodes.READ_WORD_CMD, msg.getArg(0)));
			break;
		case DSPCodes.WRITE_WORD_CMD:
			int addr = msg.getArg(0);
			int value = msg.getArg(1);
			// the host tries again when a write is not acknowledged
			if (msg.getArg(2) == ((addr + value) & 0xffff))
			{
				memory[addr] = value;
				send(word(DSPCodes.READ_WORD_CMD, addr));
			}
			break;
		case DSPCodes.ADD_VAR_CMD:
			if (lastCmd != DSPCodes.ADD_VAR_CMD)
				watched.clear();
			watched.add(new Integer(msg.getArg(0)));
			break;
		case DSPCodes.UP_ONE_CMD:
			for (int i = 0; i < watched.size(); i++)
				send(word(DSPCodes.READ_WORD_CMD, ((Integer) watched.get(i)).intValue()));
			break;
		case DSPCodes.DATA_SCOPE_CMD:
			lastStream.clear();
			lastStream.add(new RemoteMessage(0, DSPCodes.NEW_STREAM_CMD));
			for (int i = 0; i < msg.getArg(0); i++)
			{
				RemoteMessage sample = new RemoteMessage(1 + watched.size(), DSPCodes.DATA_IN_CMD);
				sample.setArg(0, i);
				for (int j = 0; j < watched.size(); j++)
					sample.setArg(1 + j, memory[((Integer) watched.get(j)).intValue()]);
				lastStream.add(sample);
			}
			lastStream.add(new RemoteMessage(0, DSPCodes.ENDOF_STREAM_CMD));
			// falls through: the new stream is sent at once
		case DSPCodes.DATA_SCOPE_TRIGGER_CMD:
			for (int i = 0; i < lastStream.size(); i++)
				send((RemoteMessage) lastStream.get(i));
			break;
		case DSPCodes.WRITE_EE_CMD:
			send(word(DSPCodes.READ_WORD_CMD, 0));
			break;
		case 33:	// VALIDATE_CMD, package-private in DSPCodes
			send(new RemoteMessage(0, 33));
			break;
		}
		lastCmd = cmd;
	}
}
