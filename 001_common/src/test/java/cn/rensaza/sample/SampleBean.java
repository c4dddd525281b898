package cn.rensaza.sample;

/**
 * <p>Description: 测试用的业务类：在类路径上(如WEB-INF/lib中的jar)，不在WEB-INF/classes中</p>
 */
public class SampleBean
{
}
