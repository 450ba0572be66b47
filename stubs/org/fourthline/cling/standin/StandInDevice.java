/*
 * Part of the stand-in for the Cling UPnP library (org.fourthline.cling), which no package registry
 * serves: not a Cling API, but the in-process network of stand-in devices that its control point
 * talks to. Written for this replacement.
 */
package org.fourthline.cling.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.fourthline.cling.model.meta.DeviceDetails;
import org.fourthline.cling.model.meta.Icon;
import org.fourthline.cling.model.meta.ManufacturerDetails;
import org.fourthline.cling.model.meta.ModelDetails;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.model.meta.RemoteDeviceIdentity;
import org.fourthline.cling.model.meta.RemoteService;
import org.fourthline.cling.model.types.DLNADoc;
import org.fourthline.cling.model.types.ServiceId;
import org.fourthline.cling.model.types.UDN;

/**
 * A stand-in device: its identity, description and services. Its description lives at
 * /dev/UUID/ on the HTTP server, with an icon (a square of the device's colour) next to it.
 */
final class StandInDevice {

    private static final int ICON_SIZE = 48;

    private final UDN udn;
    private final String friendlyName;
    private final String modelName;
    private final String modelDescription;
    private final String dlnaDoc;
    private final StandInService[] services;
    private final MediaHttpServer http;
    private volatile boolean present = true;

    StandInDevice(String friendlyName, String modelName, String modelDescription, String dlnaDoc, int iconColor,
                  MediaHttpServer http, StandInService... services) {
        this.udn = UDN.fromName("dlna-ctrl stand-in " + friendlyName);
        this.friendlyName = friendlyName;
        this.modelName = modelName;
        this.modelDescription = modelDescription;
        this.dlnaDoc = dlnaDoc;
        this.services = services;
        this.http = http;
        http.addResource(basePath() + "icon.png", "image/png", solidPng(ICON_SIZE, ICON_SIZE, iconColor));
    }

    UDN getUdn() {
        return udn;
    }

    boolean isPresent() {
        return present;
    }

    void setPresent(boolean present) {
        this.present = present;
    }

    StandInService[] getServices() {
        return services;
    }

    StandInService findService(ServiceId serviceId) {
        for (StandInService service : services) {
            if (service.getServiceId().equals(serviceId)) {
                return service;
            }
        }
        return null;
    }

    private String basePath() {
        return "/dev/" + udn.getIdentifierString() + "/";
    }

    /**
     * A new description of this device, as a control point would read it.
     */
    RemoteDevice describe() {
        URL descriptorURL = http.url(basePath() + "desc.xml");
        RemoteService[] remoteServices = new RemoteService[services.length];
        for (int i = 0; i < services.length; i++) {
            // Each service is described by its id alone. A description read from a real device
            // gives Cling the service type, the control, event and description URLs, and the
            // actions; the calls go through StandInNetwork.invoke instead.
            remoteServices[i] = new RemoteService(services[i].getServiceId());
        }
        String[] doc = dlnaDoc.split("-");
        DeviceDetails details = new DeviceDetails(friendlyName,
                new ManufacturerDetails("dlna-ctrl stand-in devices", null),
                new ModelDetails(modelName, modelDescription, "1"),
                new DLNADoc[]{new DLNADoc(doc[0], doc[1])}, null);
        Icon[] icons = {new Icon("image/png", ICON_SIZE, ICON_SIZE, URI.create("icon.png"))};
        return new RemoteDevice(new RemoteDeviceIdentity(udn, descriptorURL), details, icons, remoteServices);
    }

    /**
     * A PNG of one colour (0xRRGGBB).
     */
    static byte[] solidPng(int width, int height, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream deflater = new DeflaterOutputStream(raw);
            for (int y = 0; y < height; y++) {
                deflater.write(0);
                for (int x = 0; x < width; x++) {
                    deflater.write(rgb >> 16);
                    deflater.write(rgb >> 8);
                    deflater.write(rgb);
                }
            }
            deflater.close();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            writeInt(ihdr, width);
            writeInt(ihdr, height);
            ihdr.write(new byte[]{8, 2, 0, 0, 0});
            chunk(png, "IHDR", ihdr.toByteArray());
            chunk(png, "IDAT", raw.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        writeInt(png, data.length);
        byte[] typeBytes = type.getBytes("ISO-8859-1");
        png.write(typeBytes);
        png.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(png, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    @Override
    public String toString() {
        return friendlyName + " (" + udn + ")";
    }
}
