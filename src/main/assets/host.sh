#!/system/bin/sh
# Writes the host boot image to the boot partition, then restarts the tablet into host mode.
/data/data/com.evtevia.vegausbmode/flash_image boot /data/data/com.evtevia.vegausbmode/host.img
/system/bin/reboot
