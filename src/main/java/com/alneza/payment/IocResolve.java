package com.alneza.payment;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.stereotype.Component;

/**
 * 用于获取Spring容器中的对象
 */
public interface IocResolve {
    /**
     * 从容器中获取一个对象
     *
     * @param tClass 类型
     * @param <T>    返回类型
     * @return 对象
     */
    <T> T resolve(Class<T> tClass);

    /**
     * 从容器中获取一个对象
     *
     * @param name   名字
     * @param tClass 类型
     * @param <T>    返回类型
     * @return 对象
     */
    <T> T resolve(String name, Class<T> tClass);

    @Component
    class DefaultIocResolve implements IocResolve, BeanFactoryAware {

        /**
         * Spring fills this through setBeanFactory before the bean is handed out, so resolve calls
         * must come after container startup.
         */
        private BeanFactory beanFactory;

        @Override
        public <T> T resolve(Class<T> clazz) {
            // Throws when the container holds no bean of this type, or several with no primary
            // one.
            return beanFactory.getBean(clazz);
        }

        @Override
        public <T> T resolve(String name, Class<T> tClass) {
            return beanFactory.getBean(name, tClass);
        }

        @Override
        public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
            this.beanFactory = beanFactory;
        }
    }
}
