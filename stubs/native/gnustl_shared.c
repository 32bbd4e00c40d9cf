/*
 * Stand-in for the NDK's C++ runtime libgnustl_shared, which Capture loads before libCapture.
 * It is empty on the host, where the system's C++ runtime does its work.
 */
