/*
 * Spring configuration that builds the DeviceFacade bean. It picks a disk resolver for the host
 * operating system and wraps it in a mass-storage service. That service is combined with a new HID
 * connection, a new frame service and the injected event facade.
 */
package eu.ralvelin.rcp.infrastructure.device;

import eu.ralvelin.rcp.events.EventFacade;
import eu.ralvelin.rcp.infrastructure.device.hardware.DiskResolver;
import eu.ralvelin.rcp.infrastructure.device.hardware.HidConnection;
import eu.ralvelin.rcp.infrastructure.device.hardware.LinuxDiskResolver;
import eu.ralvelin.rcp.infrastructure.device.hardware.MacDiskResolver;
import eu.ralvelin.rcp.infrastructure.device.hardware.MassStorageService;
import eu.ralvelin.rcp.infrastructure.device.hardware.OperatingSystem;
import eu.ralvelin.rcp.infrastructure.device.hardware.WindowsDiskResolver;
import eu.ralvelin.rcp.infrastructure.service.packet.FrameService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DeviceConfiguration {

    @Bean
    public DeviceFacade deviceFacade(EventFacade eventFacade) {

        DiskResolver detectedDiskResolver;
       // OperatingSystem.get() decides which resolver finds the recorder's disk.
       switch (OperatingSystem.get()) {
           case WINDOWS: {
               detectedDiskResolver = new WindowsDiskResolver();
               break;
           }
           case LINUX:{
               detectedDiskResolver = new LinuxDiskResolver();
               break;
           }
           case MAC:{
               detectedDiskResolver = new MacDiskResolver();
               break;
           }
           // Any system other than the three named ones falls back to the Windows resolver.
           default:{
               detectedDiskResolver = new WindowsDiskResolver();
               break;
           }
       }

       // This frame service is the queue that DeviceFacade exposes through getFrameService. Its
       // readers and persisting consumers all share this single instance.
       FrameService frameService =  new FrameService();
       MassStorageService massStorageService =  new MassStorageService(detectedDiskResolver);
       HidConnection hidConnection = new HidConnection();
       return new DeviceFacade(massStorageService, hidConnection, frameService, eventFacade);
    }
}
