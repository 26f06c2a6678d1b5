// Stand-in for the kd.bos platform: marker of a bill form plug-in.
package kd.bos.bill;

public interface IBillPlugin {
}
