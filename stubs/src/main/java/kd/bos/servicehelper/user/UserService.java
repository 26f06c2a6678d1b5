// Stand-in for the kd.bos platform: user service handed to a filter builder.
package kd.bos.servicehelper.user;

public class UserService {
}
