/* Stand-in for BizSocket (bizsocket.rx2): only the members that the app calls or overrides. */
package bizsocket.rx2;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;

import bizsocket.base.QueryMap;
import bizsocket.base.RequestConverter;
import bizsocket.base.ResponseConverter;
import bizsocket.core.AbstractBizSocket;
import bizsocket.core.ResponseHandler;
import bizsocket.tcp.Packet;
import bizsocket.tcp.Request;

import io.reactivex.Observable;

import okio.ByteString;

/**
 * Turns a service interface into requests: each @Request method's @QueryMap argument becomes the
 * JSON body, and the method returns an Observable that, once subscribed, sends the request and
 * emits the reply converted to the Observable's type argument, then completes.
 */
public class BizSocketRxSupport {

    private final AbstractBizSocket bizSocket;
    private final RequestConverter requestConverter;
    private final ResponseConverter responseConverter;

    private BizSocketRxSupport(Builder builder) {
        bizSocket = builder.bizSocket;
        requestConverter = builder.requestConverter;
        responseConverter = builder.responseConverter;
    }

    @SuppressWarnings("unchecked")
    public <T> T create(final Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    default:
                        return service.getName() + " proxy";
                }
            }
            return call(method, args);
        });
    }

    private Observable<Object> call(Method method, Object[] args) {
        bizsocket.base.Request annotation = method.getAnnotation(bizsocket.base.Request.class);
        if (annotation == null) {
            return Observable.error(new UnsupportedOperationException(method.getName() + " has no @Request"));
        }
        Object queryMap = null;
        Annotation[][] parameterAnnotations = method.getParameterAnnotations();
        for (int i = 0; i < parameterAnnotations.length; i++) {
            for (Annotation a : parameterAnnotations[i]) {
                if (a instanceof QueryMap) {
                    queryMap = args[i];
                }
            }
        }
        final Request request = new Request.Builder()
                .command(annotation.cmd())
                .utf8body(requestConverter.convert(queryMap))
                .build();
        final Type type = responseType(method);
        return Observable.create(emitter -> bizSocket.request(request, new ResponseHandler() {
            @Override
            public void sendSuccessMessage(int command, ByteString requestBody, Packet responsePacket) {
                Object value;
                try {
                    value = responseConverter.convert(type, responsePacket);
                } catch (Throwable t) {
                    emitter.tryOnError(t);
                    return;
                }
                if (value == null) {
                    emitter.tryOnError(new NullPointerException("empty reply for command " + command));
                    return;
                }
                emitter.onNext(value);
                emitter.onComplete();
            }

            @Override
            public void sendFailureMessage(int command, Throwable error) {
                emitter.tryOnError(error);
            }
        }));
    }

    /** The type argument of the Observable the method returns (Object if there is none). */
    private static Type responseType(Method method) {
        Type returnType = method.getGenericReturnType();
        if (!(returnType instanceof ParameterizedType)) {
            return Object.class;
        }
        Type type = ((ParameterizedType) returnType).getActualTypeArguments()[0];
        if (type instanceof WildcardType) {
            type = ((WildcardType) type).getUpperBounds()[0];
        }
        return type;
    }

    public static class Builder {
        private AbstractBizSocket bizSocket;
        private RequestConverter requestConverter;
        private ResponseConverter responseConverter;

        public Builder bizSocket(AbstractBizSocket bizSocket) {
            this.bizSocket = bizSocket;
            return this;
        }

        public Builder requestConverter(RequestConverter requestConverter) {
            this.requestConverter = requestConverter;
            return this;
        }

        public Builder responseConverter(ResponseConverter responseConverter) {
            this.responseConverter = responseConverter;
            return this;
        }

        public BizSocketRxSupport build() {
            return new BizSocketRxSupport(this);
        }
    }
}
