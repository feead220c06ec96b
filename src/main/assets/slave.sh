#!/system/bin/sh
# Writes the slave boot image to the boot partition, then restarts the tablet into slave mode.
/data/data/com.evtevia.vegausbmode/flash_image boot /data/data/com.evtevia.vegausbmode/slave.img
/system/bin/reboot
