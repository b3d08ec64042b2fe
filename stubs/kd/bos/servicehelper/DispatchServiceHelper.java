/*
 * Stand-in for the host platform's service dispatcher, not the host itself: calls the project's own
 * service class kd.<cloud>.<app>.service.<service> by method name in this JVM.
 */
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import kd.bos.exception.KDBizException;

public class DispatchServiceHelper {

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... paras) {
        String className = "kd." + cloudId + "." + appId + ".service." + serviceName;
        try {
            Object service = Class.forName(className).getDeclaredConstructor().newInstance();
            for (Method method : service.getClass().getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == paras.length) {
                    return method.invoke(service, paras);
                }
            }
            throw new KDBizException("no method " + methodName + " in " + className);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new KDBizException(e.getCause().toString());
        } catch (ReflectiveOperationException e) {
            throw new KDBizException("cannot call " + className + "." + methodName + ": " + e);
        }
    }
}
