#!/usr/bin/env python3
"""Stand-ins for the serial devices this machine lacks: the ticket printer and the counter
displays. Each runs on the far end of a socat pty pair and keeps what it receives in DIR.

  devices.py printer PTY DIR        appends every byte to DIR/printer.bin; on ESC v (27 118)
                                    answers the status byte written in DIR/printer.status
                                    (decimal), or nothing while that file is missing
  devices.py display PTY DIR NAME api|plain
                                    writes each frame as a hex line to DIR/NAME.frames; in api
                                    mode answers "OK" shortly after a frame's last byte
"""
import os, sys, termios, time, tty

kind, pty, folder = sys.argv[1], sys.argv[2], sys.argv[3]
fd = os.open(pty, os.O_RDWR | os.O_NOCTTY)
tty.setraw(fd)


def printer():
    last = 0
    while True:
        data = os.read(fd, 4096)
        with open(os.path.join(folder, "printer.bin"), "ab") as record:
            record.write(data)
        for byte in data:
            if last == 27 and byte == 118:
                try:
                    with open(os.path.join(folder, "printer.status")) as status:
                        os.write(fd, bytes([int(status.read().strip()) & 0xFF]))
                except (OSError, ValueError):
                    pass
            last = byte


def display(name, mode):
    # A frame is the header, timer, position low/high, visible byte and command byte, plus the
    # two API bytes in api mode; a pause of over 100 ms starts a new frame.
    length = 9 if mode == "api" else 7
    frame, seen = [], time.monotonic()
    while True:
        data = os.read(fd, 64)
        now = time.monotonic()
        if now - seen > 0.1:
            frame = []
        seen = now
        for byte in data:
            frame.append(byte)
            if len(frame) == length:
                with open(os.path.join(folder, name + ".frames"), "a") as record:
                    record.write(bytes(frame).hex() + "\n")
                frame = []
                if mode == "api":
                    # The code purges its input right after the last byte, then reads for 55 ms.
                    time.sleep(0.025)
                    os.write(fd, b"OK")


if kind == "printer":
    printer()
else:
    display(sys.argv[4], sys.argv[5])
